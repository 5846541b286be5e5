package com.evdero.fieldgoal;

public class GoogleVideoRewardAds {
    public static void rewardVideoInit(JSCall call, MainActivity act) {}
    public static void rewardVideoShow(JSCall call, MainActivity act) {}
}
