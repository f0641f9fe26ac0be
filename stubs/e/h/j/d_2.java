// Stand-in for the launch-screen library's hook, which is not in this build: it does nothing.
package e.h.j;

import android.app.Activity;

public class d_2 {
    public static void c(Activity activity) {
    }
}
