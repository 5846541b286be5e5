/* Stand-in for Facebook's ads SDK (not rebuilt): loads if it has a placement id; shown, it is displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) { this.placementId = placementId; }
    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }
    public boolean isAdLoaded() { return loaded; }
    public void destroy() { loaded = false; }

    public void loadAd() {
        loaded = !placementId.isEmpty();
        if (loaded) listener.onAdLoaded(this);
        else listener.onError(this, "No placement id");
    }

    public boolean show() {
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}
