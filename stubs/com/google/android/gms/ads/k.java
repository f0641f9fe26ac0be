// Stand-in for the ads SDK's full-screen content callback; no ad network runs here.
package com.google.android.gms.ads;

public class k {
    /** The ad was dismissed. */
    public void a() {
    }

    /** The ad failed to show. */
    public void b(a adError) {
    }

    /** The ad was shown. */
    public void d() {
    }
}
