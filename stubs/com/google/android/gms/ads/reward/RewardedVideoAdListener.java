/* Stand-in for Google Mobile Ads (ads are not rebuilt). */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdFailedToLoad(int errorCode);
    void onRewarded(RewardItem reward);
    void onRewardedVideoAdClosed();
}
