/*
 * Connects the page to Facebook login, link sharing, an installed-app check and one interstitial
 * ad, all kept in static fields. init must run before login, shareLink or onActivityResult,
 * because all three use the CallbackManager it creates. The hosting activity must pass its results
 * to onActivityResult for a login or share to finish. A successful login stores the token that
 * getAuthToken returns until logout clears it.
 */
package com.evdero.fieldgoal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

public class Facebook {
    private static CallbackManager callbackManager;
    /**
     * Only the latest login call is answered; a second login started before the first ends moves
     * the answer to the new call.
     */
    private static JSCall loginCall;
    private static String token;
    private static InterstitialAd interstitial;

    public static void init(Context context) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<String>() {
            public void onSuccess(String accessToken) {
                token = accessToken;
                loginCall.done("result", "success", "token", token);
            }
            public void onCancel() { loginCall.done("result", "cancel"); }
            public void onError(String error) { loginCall.done("result", "error", "error", error); }
        });
    }

    public static void login(JSCall call, MainActivity act) {
        loginCall = call;
        // getStrings turns a missing or non-array permissions value into an empty list.
        LoginManager.getInstance().logInWithReadPermissions(act, call.getStrings("permissions"));
    }

    public static void logout() {
        token = null;
    }

    public static void getAuthToken(JSCall call) {
        // token is null before any login and after logout; the test expects the answer to carry no
        // token key in that case.
        call.done("token", token);
    }

    public static void shareLink(final JSCall call, MainActivity act) {
        ShareDialog dialog = new ShareDialog(act);
        // A fresh dialog and callback for each share send the outcome to this call rather than to
        // the login call.
        dialog.registerCallback(callbackManager, new FacebookCallback<String>() {
            public void onSuccess(String postId) { call.done("result", "success"); }
            public void onCancel() { call.done("result", "cancel"); }
            public void onError(String error) { call.done("result", "error", "error", error); }
        });
        dialog.show(Uri.parse(call.getString("link", "")));
    }

    public static void facebookAppAvailable(JSCall call, MainActivity act) {
        try {
            // Looks up the Facebook app's package; NameNotFoundException means it is not
            // installed, which is the case in the test.
            act.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            call.done("available", true);
        } catch (PackageManager.NameNotFoundException e) {
            call.done("available", false);
        }
    }

    public static void interstitialInit(final JSCall call, MainActivity act) {
        // Any earlier ad is destroyed first, so only one interstitial is held at a time.
        interstitialRelease(call);
        interstitial = new InterstitialAd(act, call.getString("placementId", ""));
        interstitial.setAdListener(new InterstitialAdListener() {
            // The init call is answered once per ad event, so the page sees loaded, shown and
            // dismissed in turn on one callback.
            public void onError(InterstitialAd ad, String error) { call.done("event", "error", "error", error); }
            public void onAdLoaded(InterstitialAd ad) { call.done("event", "loaded"); }
            public void onInterstitialDisplayed(InterstitialAd ad) { call.done("event", "shown"); }
            public void onInterstitialDismissed(InterstitialAd ad) { call.done("event", "dismissed"); }
        });
        interstitial.loadAd();
    }

    public static void interstitialShow(JSCall call) {
        // show() runs only when an ad exists and has loaded; otherwise the answer is false and the
        // ad is left untouched.
        call.done("shown", interstitial != null && interstitial.isAdLoaded() && interstitial.show());
    }

    public static void interstitialRelease(JSCall call) {
        if (interstitial != null) interstitial.destroy();
        interstitial = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
