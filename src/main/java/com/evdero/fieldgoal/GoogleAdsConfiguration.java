package com.evdero.fieldgoal;

public class GoogleAdsConfiguration {
    public static void getIDFA(JSCall call, MainActivity act) {}
    public static void configure(JSCall call, MainActivity act) {}
}
