/* Stand-in for Facebook's ads SDK (not served here). */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onError(InterstitialAd ad, String error);
    void onAdLoaded(InterstitialAd ad);
    void onInterstitialDisplayed(InterstitialAd ad);
    void onInterstitialDismissed(InterstitialAd ad);
}
