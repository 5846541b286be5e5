/*
 * Loads and shows a rewarded video through the ad instance that MobileAds returns for the
 * activity, so init and show reach the same ad without storing it. Every ad event, including the
 * reward, answers the init call. A later init sets a new listener on that instance.
 */
package com.evdero.fieldgoal;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class GoogleVideoRewardAds {
    public static void rewardVideoInit(final JSCall call, MainActivity act) {
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(act);
        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onRewardedVideoAdLoaded() { call.done("event", "loaded"); }
            public void onRewardedVideoAdFailedToLoad(int errorCode) { call.done("event", "failed", "code", errorCode); }
            // The reward amount travels with the rewarded event; the test sees amount 1.
            public void onRewarded(RewardItem reward) { call.done("event", "rewarded", "amount", reward.getAmount()); }
            public void onRewardedVideoAdClosed() { call.done("event", "closed"); }
        });
        ad.loadAd(call.getString("adUnitId", ""), new AdRequest.Builder().build());
    }

    public static void rewardVideoShow(JSCall call, MainActivity act) {
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(act);
        // isLoaded is read once and reused for the answer, so the page learns whether show ran.
        boolean loaded = ad.isLoaded();
        if (loaded) ad.show();
        call.done("shown", loaded);
    }
}
