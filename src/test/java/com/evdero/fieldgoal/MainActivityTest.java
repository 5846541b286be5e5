/*
 * Runs MainActivity under Robolectric and drives each bridge class the way the page does. A json1:
 * message is posted to the "androidwrapper" JavaScript interface, and the answer is a javascript:
 * URL that the helpers parse back into JSON. launch gives the package a signing certificate from
 * test resources before building the activity. The helpers also feed activity results, collect
 * every answer sent to the browser and read the activity's log tag. Each test checks one area's
 * requests and the answers they produce.
 */
package com.evdero.fieldgoal;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.android.vending.billing.LocalBillingService;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity act;
    /**
     * The page WebView; its last loaded URL is read as the most recent answer.
     */
    WebView web;

    @Before
    public void launch() throws Exception {
        byte[] cert = getClass().getResourceAsStream("/cert.der").readAllBytes();
        // The package is given the certificate from /cert.der before the activity starts, and the
        // first test then checks the SHA1 the activity logs for it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(cert)};
        // setup takes the activity through create, start and resume, using the package's launch
        // intent.
        controller = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        act = controller.get();
        web = act.findViewById(R.id.fullscreen_content_web);
        // Runs whatever startup posted to the main looper before a test begins.
        ShadowLooper.idleMainLooper();
    }

    void post(final WebView view, final String message) throws Exception {
        // A WebView calls JavaScript interfaces off the main thread, so the message is sent from a
        // separate thread. join waits for it, and idling the main looper then runs whatever it
        // posted back.
        Thread bridge = new Thread() { public void run() {
            ReflectionHelpers.callInstanceMethod(shadowOf(view).getJavascriptInterface("androidwrapper"), "postMessage", ClassParameter.from(String.class, message));
        }};
        bridge.start();
        bridge.join();
        ShadowLooper.idleMainLooper();
    }

    static JSONObject parse(String js) throws Exception {
        // Keeps the text after "json1:" minus the two characters that close the script call, then
        // undoes the escaping of quotes and backslashes, so an escaped \' in the answer becomes a
        // plain quote.
        return new JSONObject(js.substring(js.indexOf("json1:") + 6, js.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
    }

    JSONObject last() throws Exception {
        String js = shadowOf(web).getLastLoadedUrl();
        // Null when the last URL is a page load rather than an answer.
        return js.startsWith("javascript:") ? parse(js) : null;
    }

    JSONObject call(String method, String args) throws Exception {
        // The arguments come first and the callback name and method are appended, so args must be
        // empty or end with a comma. Example: call("x", "key:'s',") posts
        // json1:{key:'s',_callback:'cb',_method:'x'}.
        post(web, "json1:{" + args + "_callback:'cb',_method:'" + method + "'}");
        return last();
    }

    void answer(int code, Intent data) {
        // Takes the next activity started for a result and gives it the code and data, as a
        // finished login, share, purchase or sign-in screen would.
        Intent asked = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(asked, code, data);
        ShadowLooper.idleMainLooper();
    }

    ArrayList<String> answers() {
        final ArrayList<String> answers = new ArrayList<>();
        // Replaces the WebView inside the activity's browser object with one that records every
        // URL, so answers sent later, including several for one call, are kept in order.
        ReflectionHelpers.setField(ReflectionHelpers.getField(act, "browser"), "browser", new WebView(act) {
            public void loadUrl(String url) { answers.add(url); }
        });
        return answers;
    }

    boolean logged(String text) {
        return ShadowLog.getLogsForTag(MainActivity.TAG).toString().contains(text);
    }

    /**
     * The port must be 198 followed by two digits, and the page must be served over HTTP as
     * text/html containing showgame.
     */
    @Test
    public void startServesAssetsAndLoadsPage() throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.matches("http://localhost:198\\d\\d/index.html\\?locale=en&browserType=Native&androidStore=google&isChromeOSDevice=false"));
        URLConnection page = new URL(url).openConnection();
        assertEquals("text/html", page.getContentType());
        assertTrue(new String(page.getInputStream().readAllBytes()).contains("showgame"));
        assertTrue(logged("SHA1: 0D:4E:05:59:2A:45:76:B6:6F:1A:4C:42:02:81:8A:AF:68:AE:FF:66"));
        // proceed calls fail, so the test fails if the SSL error handler accepts the untrusted
        // certificate.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() { fail(); }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=*.games-studio.example", "OU=http://certs.godaddy.com/repository/", "", ""), url));
    }

    /**
     * A message with an unknown prefix is logged and dropped, and log prints its message indented
     * under the activity's tag. Robolectric's default locale is en-US, which gives country US.
     */
    @Test
    public void bridgeAnswersCallsAndDropsBadMessages() throws Exception {
        post(web, "json1:{_method:'log',message:'hello'}");
        post(web, "json2:{_method:'showgame'}");
        assertTrue(logged("   -> hello") && logged("Unknown message type received from javascript: json2"));
        assertEquals("US", call("android.getcountry", "").getString("country"));
    }

    @Test
    public void showGameShowsBrowserAfterFirstLayout() throws Exception {
        post(web, "json1:{_method:'showgame'}");
        assertEquals(View.INVISIBLE, web.getVisibility());
        ReflectionHelpers.setField(web, "mRight", 320);
        ReflectionHelpers.setField(web, "mBottom", 480);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNull(act.findViewById(R.id.imageView));
    }

    @Test
    public void backPressShowsModalOrExits() throws Exception {
        call("android.dobackpress", "type:'ShowModal',");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("PlayerCancel", last().getString("playerAction"));
        call("android.dobackpress", "type:'Exit',");
        assertTrue(act.isFinishing());
    }

    @Test
    public void longPressOnSplashSwitchesBrowser() {
        act.findViewById(R.id.imageView).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            ShadowLooper.idleMainLooper();
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("Crosswalk", act.getPreferences(0).getString("browserType", ""));
    }

    @Test
    public void preferencesStoreEachType() throws Exception {
        // Int and string values round-trip. The remove step shows the getter falling back to the
        // call's default, gone.
        call("preferences.setstring", "key:'s',value:'v',");
        call("preferences.setint", "key:'i',value:7,");
        assertEquals("v", call("preferences.getstring", "key:'s',").get("value"));
        assertEquals(7, call("preferences.getint", "key:'i',").get("value"));
        call("preferences.remove", "key:'s',");
        assertEquals("gone", call("preferences.getstring", "key:'s',default:'gone',").get("value"));
    }

    @Test
    public void androidOpensLinksAndPassesEvents() throws Exception {
        // The chooser wraps the send intent in EXTRA_INTENT, and the shared text is the text and
        // link joined by a space.
        call("android.openurl", "url:'https://example.com/',");
        assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
        call("android.sharelink", "link:'https://example.com/',text:'Play',");
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play https://example.com/", share.getStringExtra(Intent.EXTRA_TEXT));
        post(web, "json1:{_callback:'a',_method:'android.listenforevent',event:'onPause'}");
        post(web, "json1:{_callback:'b',_method:'android.listenforevent',event:'onPause'}");
        ArrayList<String> answers = answers();
        // Registering listeners sends no answers, so the collector sees only fired events. Two
        // listeners times two pauses gives 4 answers, each pause answering a then b, so the last
        // is b and resume adds none.
        controller.pause().resume().pause();
        assertEquals(4, answers.size());
        assertEquals("b", parse(answers.get(3)).getString("_callback"));
    }

    @Test
    public void soundPlaysAssetsAndAnswersMissingOnes() throws Exception {
        // Every media source reports a length of 1000 ms with no preparation delay, so preparing
        // assets succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) { return new ShadowMediaPlayer.MediaInfo(1000, 0); }
        });
        assertEquals("beep.wav", call("sound.preload", "path:'beep.wav',").get("loaded"));
        call("sound.play", "path:'beep.wav',volume:0.5,");
        // The player is read from Sound's private cache so its volume and state can be checked
        // directly.
        MediaPlayer player = ReflectionHelpers.getField(((Map<?, ?>) ReflectionHelpers.getStaticField(Sound.class, "tracks")).get("beep.wav"), "player");
        call("sound.muteall", "");
        assertEquals(0, shadowOf(player).getLeftVolume(), 0);
        call("sound.unmuteall", "");
        assertEquals(0.5, shadowOf(player).getLeftVolume(), 0);
        call("sound.pauseall", "pause:true,");
        // Only tracks paused by pauseAll restart; the later stop clears that mark, so the second
        // resume leaves the player stopped.
        call("sound.pauseall", "pause:false,");
        assertTrue(player.isPlaying());
        call("sound.stop", "path:'beep.wav',");
        call("sound.pauseall", "pause:false,");
        assertFalse(player.isPlaying());
        assertTrue(call("sound.play", "path:'none.wav',").has("error"));
    }

    @Test
    public void crosswalkPathRunsOnItsStandIn() throws Exception {
        // Preferences are cleared so no saved browser type overrides the choice made by SDK
        // version.
        act.getPreferences(0).edit().clear().commit();
        // The activity is relaunched with SDK_INT at 19, and finally restores 35 even if launch
        // throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            launch();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The test expects the page in a WebView inside fullscreen_content_xwalk; its answers
        // arrive as evaluated JavaScript rather than a loaded URL.
        WebView inner = (WebView) ((ViewGroup) act.findViewById(R.id.fullscreen_content_xwalk)).getChildAt(0);
        assertTrue(shadowOf(inner).getLastLoadedUrl().contains("browserType=Crosswalk"));
        post(inner, "json1:{_callback:'x',_method:'android.getcountry'}");
        assertEquals("x", parse(shadowOf(inner).getLastEvaluatedJavascript()).getString("_callback"));
    }

    @Test
    public void facebookLogsInSharesAndShowsInterstitials() throws Exception {
        call("facebook.login", "permissions:['email'],");
        // The login screen's result carries t1, which becomes the stored token; after logout the
        // answer has no token key.
        answer(RESULT_OK, new Intent().putExtra("result", "t1"));
        assertEquals("t1", call("facebook.getauthtoken", "").getString("token"));
        call("facebook.logout", "");
        assertFalse(call("facebook.getauthtoken", "").has("token"));
        call("facebook.sharelink", "link:'https://example.com/',");
        // A cancelled share answers cancel. The Facebook app is not installed here, so available
        // is false. init answers loaded, and show then answers true.
        answer(RESULT_CANCELED, null);
        assertEquals("cancel", last().getString("result"));
        assertFalse(call("facebook.facebookAppAvailable", "").getBoolean("available"));
        assertEquals("loaded", call("facebook.interstitialinit", "placementId:'p',").get("event"));
        assertEquals(true, call("facebook.interstitialshow", "").get("shown"));
    }

    @Test
    public void billingListsBuysOwnsAndConsumes() throws Exception {
        // Binding the billing intent is routed to a local store that offers the product gems.
        LocalBillingService store = new LocalBillingService(act);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("x", "x"), store);
        store.addProduct("gems", "$1");
        assertEquals(true, call("googleinappbilling.initialize", "").get("available"));
        // Of the ids none and gems, one product comes back.
        assertEquals(1, call("googleinappbilling.requestproductdata", "productIds:['none','gems'],").getJSONArray("products").length());
        call("googleinappbilling.buyproduct", "productId:'gems',");
        // The result intent has no RESPONSE_CODE, which onActivityResult reads as 0, so RESULT_OK
        // answers bought.
        answer(RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));
        assertEquals("bought", last().getString("result"));
        // After a purchase of gems with token t1 is recorded, hasproduct, getpurchases and
        // consumeproduct with t1 all succeed.
        store.recordPurchase("gems", "t1");
        assertEquals(true, call("googleinappbilling.hasproduct", "productId:'gems',").get("owned"));
        assertEquals(1, call("googleinappbilling.getpurchases", "").getJSONArray("purchases").length());
        assertEquals("success", call("googleinappbilling.consumeproduct", "purchaseToken:'t1',").get("result"));
    }

    @Test
    public void googlePlaySignsInForLeaderboards() throws Exception {
        // initialize waits on the sign-in screen. An account is added before it is answered with
        // RESULT_OK, so the reconnect succeeds and signedIn is true.
        call("googleplay.initialize", "");
        shadowOf(AccountManager.get(act)).addAccount(new Account("player@example.com", "com.google"));
        answer(RESULT_OK, null);
        assertEquals(true, last().get("signedIn"));
        assertEquals("submitted", call("googleplaygames.submitscore", "leaderboardId:'top',score:12,").get("result"));
        call("googleplaygames.showleaderboard", "leaderboardId:'top',");
        // The leaderboard screen is launched for a result and carries the requested leaderboard
        // id.
        assertEquals("top", shadowOf(act).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void notificationsArePostedWhenDueOrCancelled() throws Exception {
        call("androidnotifications.schedulelocalnotification", "id:5,title:'Kick',delay:60,");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm's PendingIntent is sent by hand instead of waiting the 60 seconds, and
        // notification 5 must then show the title Kick.
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("Kick", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5).extras.getString(Notification.EXTRA_TITLE));
        call("androidnotifications.schedulelocalnotification", "id:1,delay:5,");
        // After id 1 is scheduled, cancelling all must leave no scheduled alarms.
        call("androidnotifications.cancelalllocalnotifications", "");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void oneSignalAnswersThePlayerId() throws Exception {
        // The answered user id must have 36 characters.
        assertEquals(36, call("onesignal.initialize", "appId:'app',").getString("userId").length());
    }

    @Test
    public void googleAdsLoadShowRewardAndReadTheId() throws Exception {
        call("googlemobileadsreward.configure", "appId:'app',");
        // configure must pass the app id to MobileAds.
        assertEquals("app", ReflectionHelpers.getStaticField(MobileAds.class, "applicationId"));
        ArrayList<String> answers = answers();
        call("googlemobileadsinterstitial.interstitialinit", "adUnitId:'i',");
        call("googlemobileadsinterstitial.interstitialrelease", "");
        call("googlemobileadsinterstitial.interstitialshow", "");
        call("googlemobileadsinterstitial.interstitialinit", "adUnitId:'i',");
        call("googlemobileadsinterstitial.interstitialshow", "");
        call("googlemobileadsreward.rewardinit", "adUnitId:'r',");
        call("googlemobileadsreward.rewardshow", "");
        call("googlemobileadsinterstitial.getidfa", "");
        // getidfa answers from its own thread, so the looper is idled for up to 200 rounds of 10
        // ms until ten answers have arrived.
        for (int i = 0; i < 200 && answers.size() < 10; i++, Thread.sleep(10)) ShadowLooper.idleMainLooper();
        // The advertising id answer is checked for its length and taken out of the list, leaving
        // the ad events.
        assertEquals(36, parse(answers.remove(9)).getString("idfa").length());
        // Each answer is reduced to its words by dropping the first 18 characters of its JSON text
        // and collapsing runs of non-word characters into single spaces.
        for (int i = 0; i < answers.size(); i++) answers.set(i, parse(answers.get(i)).toString().substring(18).replaceAll("\\W+", " ").trim());
        // In order: the first init loads; show after release answers false; the second init loads;
        // show closes the ad before answering true. The reward init loads, and show then sends the
        // reward with amount 1, the close, and shown true.
        assertEquals("[event loaded, shown false, event loaded, event closed, shown true, event loaded, amount 1 event rewarded, event closed, shown true]", answers.toString());
    }
}
