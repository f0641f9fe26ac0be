// Stand-in for the ads SDK's reward listener; no ad network runs here.
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    /**
     * The SDK passes a RewardItem; this stub passes a bare amount.
     */
    void onUserEarnedReward(int rewardAmount);
}
