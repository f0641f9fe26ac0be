// Stand-in for the consent service's form: showing it records consent as obtained.
package f.a.b.c;

import android.app.Activity;

public class b {
    public void a(Activity activity, a dismissedListener) {
        c.INSTANCE.status = 3;
        dismissedListener.a(null);
    }

    public interface a {
        void a(e_2 formError);
    }
}
