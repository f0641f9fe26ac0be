// Stand-in for the consent service's consent information; kept in memory, no server is asked.
package f.a.b.c;

import android.app.Activity;

public class c {
    static final c INSTANCE = new c();
    int status;
    boolean formAvailable;

    /** Consent status: 0 unknown, 1 not required, 2 required, 3 obtained. */
    public int c() {
        return status;
    }

    public boolean a() {
        return formAvailable;
    }

    /** Forgets the consent: status unknown, no form. */
    public void d() {
        status = 0;
        formAvailable = false;
    }

    /** An update always finds consent required, with a form to ask for it. */
    public void b(Activity activity, d_2 params, b success, a failure) {
        status = 2;
        formAvailable = true;
        success.a();
    }

    public interface b {
        void a();
    }

    public interface a {
        void a(e_2 formError);
    }
}
