/* Stand-in for Facebook's ads SDK (not rebuilt): loads on the next main loop turn if it has a placement id;
   shown, it is displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;

public class InterstitialAd {
    private final Handler handler;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        handler = new Handler(context.getMainLooper());
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }
    public boolean isAdLoaded() { return loaded; }
    public void destroy() { listener = null; loaded = false; }

    public void loadAd() {
        handler.post(new Runnable() { public void run() {
            if (listener == null) return;
            loaded = !placementId.isEmpty();
            if (loaded) listener.onAdLoaded(InterstitialAd.this);
            else listener.onError(InterstitialAd.this, "No placement id");
        }});
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        listener.onInterstitialDisplayed(this);
        handler.post(new Runnable() { public void run() {
            if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
        }});
        return true;
    }
}
