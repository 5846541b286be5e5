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
import android.content.pm.PackageInfo;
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
import android.webkit.WebViewClient;

import com.android.vending.billing.LocalBillingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity act;
    WebView web;

    @Before
    public void launch() throws Exception {
        byte[] cert = getClass().getResourceAsStream("/cert.der").readAllBytes();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(cert)};
        controller = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        act = controller.get();
        web = act.findViewById(R.id.fullscreen_content_web);
        ShadowLooper.idleMainLooper();
    }

    void post(WebView view, String message) {
        ReflectionHelpers.callInstanceMethod(shadowOf(view).getJavascriptInterface("androidwrapper"), "postMessage", ClassParameter.from(String.class, message));
        ShadowLooper.idleMainLooper();
    }

    static JSONObject parse(String js) throws Exception {
        return new JSONObject(js.substring(js.indexOf("json1:") + 6, js.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
    }

    JSONObject last() throws Exception {
        String js = shadowOf(web).getLastLoadedUrl();
        return js.startsWith("javascript:Host.callResult('json1:") ? parse(js) : null;
    }

    JSONObject call(String method, String args) throws Exception {
        post(web, "json1:{" + args + "_callback:'cb',_method:'" + method + "'}");
        return last();
    }

    Intent answer(int code, Intent data) {
        Intent asked = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(asked, code, data);
        ShadowLooper.idleMainLooper();
        return asked;
    }

    boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) if (item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void startServesAssetsAndLoadsPage() throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.matches("http://localhost:198\\d\\d/index.html\\?locale=en&browserType=Native&androidStore=google&isChromeOSDevice=false"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("text/html", page.getContentType());
        assertTrue(new String(page.getInputStream().readAllBytes()).contains("showgame"));
        assertEquals(404, ((HttpURLConnection) new URL(url.replace("index.html", "none.js")).openConnection()).getResponseCode());
        assertTrue(logged("SHA1: 0D:4E:05:59:2A:45:76:B6:6F:1A:4C:42:02:81:8A:AF:68:AE:FF:66"));
    }

    @Test
    public void bridgeAnswersCallsAndDropsBadMessages() throws Exception {
        post(web, "json1:{_method:'log',message:'hello'}");
        post(web, "json2:{_method:'showgame'}");
        post(web, "json1:{oops");
        post(web, "json1:{_callback:'cb'}");
        assertTrue(logged("   -> hello") && logged("Unknown message type received from javascript: json2"));
        assertTrue(logged("Could not deserialize json") && logged("No method specified in call"));
        assertNull(last());
        assertEquals("cb", call("android.getcountry", "").getString("_callback"));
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
        call("android.dobackpress", "type:'ShowModal',titleTxt:'Quit?',msgTxt:'Sure?',confirmTxt:'Yes',cancelTxt:'No',");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("PlayerCancel", last().getString("playerAction"));
        assertFalse(act.isFinishing());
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
    public void sslProceedsOnlyForTheNamedError() {
        SslCertificate named = new SslCertificate("CN=*.games-studio.example", "OU=http://certs.godaddy.com/repository/", (Date) null, null);
        SslErrorHandler ok = Shadow.newInstanceOf(SslErrorHandler.class), other = Shadow.newInstanceOf(SslErrorHandler.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedSslError(web, ok, new SslError(SslError.SSL_UNTRUSTED, named, "https://x"));
        client.onReceivedSslError(web, other, new SslError(SslError.SSL_EXPIRED, named, "https://x"));
        assertTrue(shadowOf(ok).wasProceedCalled() && shadowOf(other).wasCancelCalled() && !shadowOf(other).wasProceedCalled());
    }

    @Test
    public void preferencesStoreEachType() throws Exception {
        assertEquals("none", call("preferences.getstring", "key:'s',default:'none',").get("value"));
        call("preferences.setstring", "key:'s',value:'v',");
        call("preferences.setint", "key:'i',value:7,");
        call("preferences.setfloat", "key:'f',value:1.5,");
        call("preferences.setbool", "key:'b',value:true,");
        assertEquals("v", call("preferences.getstring", "key:'s',").get("value"));
        assertEquals(7, call("preferences.getint", "key:'i',").get("value"));
        assertEquals(1.5, call("preferences.getfloat", "key:'f',").getDouble("value"), 0);
        assertEquals(true, call("preferences.getbool", "key:'b',").get("value"));
        call("preferences.remove", "key:'s',");
        assertEquals("gone", call("preferences.getstring", "key:'s',default:'gone',").get("value"));
    }

    @Test
    public void androidCountryAndLinks() throws Exception {
        assertEquals("US", call("android.getcountry", "").getString("country"));
        call("android.openurl", "url:'https://example.com/',");
        assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
        call("android.sharelink", "link:'https://example.com/',text:'Play',");
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play https://example.com/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eventsReachEveryListenerEachTime() throws Exception {
        post(web, "json1:{_callback:'a',_method:'android.listenforevent',event:'onPause'}");
        post(web, "json1:{_callback:'b',_method:'android.listenforevent',event:'onPause'}");
        final ArrayList<String> answers = new ArrayList<>();
        ReflectionHelpers.setField(ReflectionHelpers.getField(act, "browser"), "browser", new WebView(act) {
            public void loadUrl(String url) { answers.add(url); }
        });
        controller.pause().resume().pause();
        assertEquals(4, answers.size());
        for (int i = 0; i < 4; i++) assertEquals(i % 2 == 0 ? "a" : "b", parse(answers.get(i)).getString("_callback"));
    }

    @Test
    public void soundPlaysAssetsAndAnswersMissingOnes() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) { return new ShadowMediaPlayer.MediaInfo(1000, 0); }
        });
        assertEquals("beep.wav", call("sound.preload", "path:'beep.wav',").get("loaded"));
        call("sound.play", "path:'beep.wav',loop:true,volume:0.5,");
        Map<String, Object> tracks = ReflectionHelpers.getStaticField(Sound.class, "tracks");
        MediaPlayer player = ReflectionHelpers.getField(tracks.get("beep.wav"), "player");
        assertTrue(player.isPlaying() && player.isLooping());
        call("sound.muteall", "");
        controller.pause().resume();
        assertEquals(0, shadowOf(player).getLeftVolume(), 0);
        call("sound.unmuteall", "");
        assertEquals(0.5, shadowOf(player).getLeftVolume(), 0);
        call("sound.pauseall", "pause:true,");
        assertFalse(player.isPlaying());
        call("sound.pauseall", "pause:false,");
        assertTrue(player.isPlaying());
        call("sound.stop", "path:'beep.wav',");
        assertFalse(player.isPlaying());
        assertTrue(call("sound.play", "path:'none.wav',").has("error"));
    }

    @Test
    public void crosswalkPathRunsOnItsStandIn() throws Exception {
        act.getPreferences(0).edit().clear().commit();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            launch();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        WebView inner = (WebView) ((ViewGroup) act.findViewById(R.id.fullscreen_content_xwalk)).getChildAt(0);
        assertTrue(shadowOf(inner).getLastLoadedUrl().contains("browserType=Crosswalk"));
        post(inner, "json1:{_callback:'x',_method:'android.getcountry'}");
        assertEquals("x", parse(shadowOf(inner).getLastEvaluatedJavascript()).getString("_callback"));
        controller.pause().destroy();
        assertTrue(shadowOf(inner).wasOnPauseCalled() && shadowOf(inner).wasDestroyCalled());
    }

    @Test
    public void facebookLoginTokenAndLogout() throws Exception {
        call("facebook.login", "permissions:['email'],");
        assertEquals("[email]", answer(RESULT_OK, new Intent().putExtra("access_token", "t1")).getStringArrayListExtra("permissions").toString());
        assertEquals("t1", last().getString("token"));
        assertEquals("t1", call("facebook.getauthtoken", "").getString("token"));
        call("facebook.logout", "");
        assertFalse(call("facebook.getauthtoken", "").has("token"));
        call("facebook.login", "");
        answer(RESULT_CANCELED, null);
        assertEquals("cancel", last().getString("result"));
    }

    @Test
    public void facebookShareAndAppCheck() throws Exception {
        call("facebook.sharelink", "link:'https://example.com/',");
        assertEquals("https://example.com/", answer(RESULT_OK, new Intent()).getStringExtra("link"));
        assertEquals("success", last().getString("result"));
        assertEquals(false, call("facebook.facebookAppAvailable", "").get("available"));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals(true, call("facebook.facebookAppAvailable", "").get("available"));
    }

    @Test
    public void facebookInterstitialShowsOnceLoaded() throws Exception {
        assertEquals("error", call("facebook.interstitialinit", "placementId:'',").get("event"));
        assertEquals(false, call("facebook.interstitialshow", "").get("shown"));
        assertEquals("loaded", call("facebook.interstitialinit", "placementId:'p',").get("event"));
        assertEquals("dismissed", call("facebook.interstitialshow", "").get("event"));
        assertEquals(false, call("facebook.interstitialshow", "").get("shown"));
    }

    LocalBillingService store() throws Exception {
        LocalBillingService store = new LocalBillingService(act);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
        store.addProduct("gems", "Gems", "$1");
        assertEquals(true, call("googleinappbilling.initialize", "").get("available"));
        return store;
    }

    @Test
    public void billingListsTheStoresProducts() throws Exception {
        assertEquals(false, call("googleinappbilling.initialize", "").get("available"));
        store();
        JSONArray products = call("googleinappbilling.requestproductdata", "productIds:['gems','none'],").getJSONArray("products");
        assertEquals(1, products.length());
        assertEquals("$1", new JSONObject(products.getString(0)).getString("price"));
    }

    @Test
    public void billingPurchaseOutcomes() throws Exception {
        store();
        call("googleinappbilling.buyproduct", "productId:'gems',");
        answer(RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));
        assertEquals("bought", last().getString("result"));
        call("googleinappbilling.buyproduct", "productId:'gems',");
        answer(RESULT_CANCELED, null);
        assertEquals("cancel", last().getString("result"));
        assertEquals("failed", call("googleinappbilling.buyproduct", "productId:'none',").getString("result"));
    }

    @Test
    public void billingOwnsAndConsumesPurchases() throws Exception {
        LocalBillingService store = store();
        assertEquals(false, call("googleinappbilling.hasproduct", "productId:'gems',").get("owned"));
        store.recordPurchase("gems", "t1");
        assertEquals(true, call("googleinappbilling.hasproduct", "productId:'gems',").get("owned"));
        assertEquals(1, call("googleinappbilling.getpurchases", "").getJSONArray("purchases").length());
        assertEquals("success", call("googleinappbilling.consumeproduct", "purchaseToken:'t1',").get("result"));
        assertEquals("failed", call("googleinappbilling.consumeproduct", "purchaseToken:'t1',").get("result"));
    }

    @Test
    public void googlePlaySignInAsksForConsent() throws Exception {
        call("googleplay.initialize", "");
        shadowOf(AccountManager.get(act)).addAccount(new Account("player@example.com", "com.google"));
        answer(RESULT_OK, null);
        assertEquals(true, last().get("signedIn"));
    }

    @Test
    public void leaderboardsNeedSignIn() throws Exception {
        shadowOf(AccountManager.get(act)).addAccount(new Account("player@example.com", "com.google"));
        assertEquals(true, call("googleplay.initialize", "").get("signedIn"));
        assertEquals("submitted", call("googleplaygames.submitscore", "leaderboardId:'top',score:12,").get("result"));
        call("googleplaygames.showleaderboard", "leaderboardId:'top',");
        assertEquals("top", shadowOf(act).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
        controller.pause().stop();
        assertEquals("notSignedIn", call("googleplaygames.submitscore", "leaderboardId:'top',score:12,").get("result"));
    }

    @Test
    public void notificationIsPostedWhenDueAndOpensTheGame() throws Exception {
        call("androidnotifications.schedulelocalnotification", "id:5,title:'Kick',text:'Come back',delay:60,");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 60000, alarm.triggerAtTime, 5000);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals("Kick", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancelAllDropsScheduledNotifications() throws Exception {
        call("androidnotifications.schedulelocalnotification", "id:1,delay:5,");
        call("androidnotifications.schedulelocalnotification", "id:2,delay:9,");
        call("androidnotifications.cancelalllocalnotifications", "");
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void oneSignalAnswersThePlayerId() throws Exception {
        assertEquals(36, call("onesignal.initialize", "appId:'app',").getString("userId").length());
    }
}
