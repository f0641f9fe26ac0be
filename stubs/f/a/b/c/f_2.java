// Stand-in for the consent service's entry point; kept in memory, no server is asked.
package f.a.b.c;

import android.content.Context;

public class f_2 {
    public static c a(Context context) {
        return c.INSTANCE;
    }

    public static void b(Context context, f_2.b success, f_2.a failure) {
        success.a(new f.a.b.c.b());
    }

    public interface b {
        void a(f.a.b.c.b consentForm);
    }

    public interface a {
        void b(e_2 formError);
    }
}
