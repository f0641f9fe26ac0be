// Stand-in for the ads SDK's rewarded ad: it loads when the device is online and shows nothing but
// its callbacks.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback fullScreenCallback;

    /**
     * Loads on the main thread's next turn, as a real load would: the callback gets an ad, or an
     * error when there is no network then.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                callback.onAdLoaded(new RewardedAd());
            } else {
                callback.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenCallback = callback;
    }

    /** Shows the ad: shown, the reward earned, then dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // Runs at once, throwing if no callback is set; the SDK shows an ad first and allows none.
        fullScreenCallback.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward(1);
        fullScreenCallback.onAdDismissedFullScreenContent();
    }
}
