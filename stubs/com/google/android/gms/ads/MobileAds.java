/* Stand-in for Google Mobile Ads (ads are not rebuilt): keeps the app id it is started with. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();
    private static String applicationId;

    public static void initialize(Context context, String applicationCode) { applicationId = applicationCode; }
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) { return rewardedVideoAd; }
}
