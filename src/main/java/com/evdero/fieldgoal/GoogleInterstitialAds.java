/*
 * Loads one Google interstitial ad per init call and shows it on request. The load, failure and
 * close events all answer the init call. Release only drops the reference, so show answers false
 * until init runs again.
 */
package com.evdero.fieldgoal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GoogleInterstitialAds {
    private static InterstitialAd interstitial;

    public static void interstitialInit(final JSCall call, MainActivity act) {
        interstitial = new InterstitialAd(act);
        interstitial.setAdUnitId(call.getString("adUnitId", ""));
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() { call.done("event", "loaded"); }
            public void onAdFailedToLoad(int errorCode) { call.done("event", "failed", "code", errorCode); }
            public void onAdClosed() { call.done("event", "closed"); }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public static void interstitialShow(JSCall call) {
        boolean loaded = interstitial != null && interstitial.isLoaded();
        // show() is called only for a loaded ad, and the answer reports whether it was.
        if (loaded) interstitial.show();
        call.done("shown", loaded);
    }

    public static void interstitialRelease(JSCall call) {
        interstitial = null;
    }
}
