// Stand-in for the ads SDK's rewarded ad: it loads at once and shows nothing but its callbacks.
package com.google.android.gms.ads.e0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.k;

public class b {
    private k fullScreenCallback;

    /** Hands a loaded ad to the callback on the main thread's next turn, as a real load would. */
    public static void a(Context context, String adUnitId, AdRequest request, c callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.b(new b()));
    }

    public void b(k callback) {
        fullScreenCallback = callback;
    }

    /** Shows the ad: shown, the reward earned, then dismissed. */
    public void c(Activity activity, OnUserEarnedRewardListener rewardListener) {
        fullScreenCallback.d();
        rewardListener.a(1);
        fullScreenCallback.a();
    }
}
