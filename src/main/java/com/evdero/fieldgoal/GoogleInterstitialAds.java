package com.evdero.fieldgoal;

public class GoogleInterstitialAds {
    public static void interstitialInit(JSCall call, MainActivity act) {}
    public static void interstitialShow(JSCall call) {}
    public static void interstitialRelease(JSCall call) {}
}
