/* Stand-in for Google Mobile Ads (ads are not rebuilt): loads if it has a unit id; shown, it rewards 1, then closes. */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = !adUnitId.isEmpty();
        if (loaded) listener.onRewardedVideoAdLoaded();
        else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
    }

    public void show() {
        loaded = false;
        listener.onRewarded(new RewardItem() { public int getAmount() { return 1; } });
        listener.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {}
    public void resume(Context context) {}
    public void destroy(Context context) {}
}
