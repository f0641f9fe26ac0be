// Stand-in for the ads SDK's rewarded ad load callback; no ad network runs here.
package com.google.android.gms.ads.e0;

import com.google.android.gms.ads.LoadAdError;

public class c {
    /** The ad failed to load. */
    public void a(LoadAdError loadAdError) {
    }

    /** The ad loaded. */
    public void b(b rewardedAd) {
    }
}
