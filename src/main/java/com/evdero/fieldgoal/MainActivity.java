/*
 * Hosts a game's web page inside an Android activity. onCreate starts a local NanoHTTPD server
 * that serves the app's asset files on the first free port from 19842 upward. It then picks either
 * a native WebView or a Crosswalk view and loads index.html from that server with query
 * parameters. Page script calls the bridge object "androidwrapper", whose postMessage feeds
 * gotMessage; that method parses a "json1:" JSON payload into a JSCall, dispatches it by name in
 * processJavascriptMessage, and sends any result back through Host.callResult. The splash image
 * stays up until the page has sent "showgame" and a polling timer has seen the browser view change
 * size. Activity lifecycle events are passed on to static helper classes and to the active browser
 * wrapper.
 */
package com.evdero.fieldgoal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class MainActivity extends Activity {
    public static final String TAG = "Wrapper";
    /**
     * Matches device names ending in "_cheets" or starting with "cheets_"; String.matches needs
     * the whole name to match, so a substring alone is not enough.
     */
    private static final String ARC_DEVICE_PATTERN = ".+_cheets|cheets_.+";
    /**
     * Starting point for the server port. onCreate raises it past ports in use, and browserReady
     * builds the page URL from the final value, so both must see the same number.
     */
    private int portNumber = 19842;

    /**
     * Browser size captured in browserReady, each side capped at 201; the polling timer compares
     * later sizes against these. They stay -1 until browserReady runs.
     */
    private int initialWebWidth = -1;
    private int initialWebHeight = -1;
    /**
     * Both flags must be true before showBrowser reveals the page. Nothing resets them, so once
     * the reveal happens it stays done.
     */
    private boolean resizeHappened = false;
    private boolean showGameHappened = false;
    /**
     * Polling pair for the resize check. showBrowser nulls both on reveal, onPause nulls only the
     * handler, and onResume rebuilds the handler while the runnable still exists.
     */
    private Handler timerHandler = null;
    private Runnable timerRunnable = null;

    /**
     * Stays null until browserReady runs, which can be after Crosswalk's asynchronous start; the
     * lifecycle methods check for null for this reason.
     */
    private BaseBrowser browser;

    private WebServer server;

    /**
     * The result is sent to the page as a URL parameter and also turns off the long-press browser
     * switcher.
     */
    public static boolean isChromeOSDevice() {
        return Build.DEVICE != null && Build.DEVICE.matches(ARC_DEVICE_PATTERN);
    }

    /**
     * Probes a port by binding a ServerSocket and closing it at once; any IOException, such as the
     * port already being bound, counts as not free.
     */
    private boolean isLocalPortFree(int port) {
        try {
            (new ServerSocket(port)).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Switch browser on long press at startup, only when not running on ChromeOS
        final View imageView = findViewById(R.id.imageView);
        // A long press on the splash image opens a dialog that flips the stored browser type. This
        // is not offered on ChromeOS devices.
        if (!isChromeOSDevice()) {
            final MainActivity that = this;
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(that);
                    builder.setMessage(R.string.switch_browser_dialog_message)
                            .setTitle(R.string.switch_browser_dialog_title);
                    builder.setPositiveButton(R.string.switch_browser, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // switchBrowser stores the other type and ends the process, so the new
                            // choice only applies on the next launch.
                            that.switchBrowser();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {}
                    });

                    builder.create().show();

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        // Clearing all system UI visibility flags brings back the normal status and navigation
        // bars.
        getWindow().getDecorView().setSystemUiVisibility(0);

        ActionBar a = getActionBar();
        if (a != null) {
            a.hide();
        }

        // Makes the frame pad itself for the system bars instead of drawing under them.
        findViewById(R.id.frame).setFitsSystemWindows(true);

        // Runs before any browser exists, so the Facebook handlers are set up before the page can
        // send them messages.
        Facebook.init(getApplicationContext());

        // Example: with 19842 and 19843 in use, the loop stops at 19844, and both the server and
        // the URL use 19844.
        while (!isLocalPortFree(portNumber)){
            portNumber++;
        }

        server = new WebServer(getApplicationContext(), portNumber);
        try
        {
            // A start failure is only printed; startup goes on and the page is still requested
            // from this port.
            server.start();
        }
        catch(IOException ioe) {ioe.printStackTrace();}

        // Determine the browser to use:
        // 1. Read browserType from preferences
        // 2. If not found:
        //      Android 4.1 to 4.4W:   use XWalk
        //      Android 5.0+ or x86:   use native
        // 3. Android 8.1+:  use native

        String browserType;

        // The activity's own private preferences, shared with browserReady and switchBrowser under
        // the key "browserType".
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        browserType = prefs.getString("browserType", "");

        // An empty value means no stored choice yet. Example: API 19 on ARM gives Crosswalk, API
        // 19 on x86 gives Native, and API 21 on any CPU gives Native.
        if("".equals(browserType)) {
            String arch = System.getProperty("os.arch");
            boolean x86 = arch.contains("x86");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH &&
                    !x86){
                browserType = "Crosswalk";
            }
            else{
                browserType = "Native";
            }

            // commit writes synchronously, so the choice is stored before the browser is built.
            prefs.edit().putString ("browserType",browserType).commit();
        }

        // On API 27 and up, Native is forced and stored on every launch, which overrides a
        // Crosswalk value saved by switchBrowser.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            prefs.edit().putString ("browserType","Native").commit();
            browserType = "Native";
        }

	// The Handler is created on the main thread, so timerRunnable runs on the UI thread.
	timerHandler = new Handler();

	// Each run compares the current view size with the initial one. While they match it posts
	// itself again after 100 ms; once they differ it sets resizeHappened, tries the reveal, and
	// stops posting itself.
	timerRunnable = new Runnable() {
	    @Override
	    public void run() {
	      int w = browser.getView().getWidth();
	      int h = browser.getView().getHeight();
	      Log.i(TAG, "Checking or browser resize...");
	      if(initialWebWidth == w && initialWebHeight == h){
              Log.i(TAG, "Browser not resized!");
              timerHandler.postDelayed(this, 100);
	      }
	      else {
		  Log.i(TAG, "Browser resized! -> (" + w + ", " + h + ")");
		  resizeHappened = true;
		  showBrowser();
	      }
	    }
	};

        // The Crosswalk path starts XWalkLoader, which calls browserReady(true or false) once
        // initialization ends. The native path calls browserReady(false) right away.
        if("Crosswalk".equals(browserType)) {
            new XWalkLoader(this);
        }
        else {
            browserReady(false);
        }
    }

    /**
     * Builds the wrapper for the chosen view and drops the other view from the frame. It then
     * starts resize polling and loads the start page from the local server. A false argument,
     * whether from a native choice or a failed or cancelled Crosswalk start, always gives the
     * WebView.
     */
    public void browserReady(boolean xwalk){
        FrameLayout f = findViewById(R.id.frame);
        View oldBrowserRemove;

	String locale;
	String browserType;
	String url;

        if (xwalk) {
            oldBrowserRemove = findViewById(R.id.fullscreen_content_web);
            browser = new XWalkBrowser(this);
            Log.i(TAG, "Using Xwalk browser (API: " + Build.VERSION.SDK_INT + ")");
        } else {
            oldBrowserRemove = findViewById(R.id.fullscreen_content_xwalk);
            browser = new WebViewBrowser(this);
            Log.i(TAG, "Using native browser (API: " + Build.VERSION.SDK_INT + ")");
        }

        // Only the view used by the new wrapper stays in the layout.
        f.removeView(oldBrowserRemove);

        // Example: an unmeasured 0x0 view gives (0, 0), so any laid-out size later counts as a
        // resize. A view already at 1080x1920 gives (201, 201), so the first timer tick sees 1080
        // ≠ 201 and also counts it as a resize.
        initialWebWidth =  Math.min(browser.getView().getWidth(), 201);
        initialWebHeight =  Math.min(browser.getView().getHeight(), 201);
        Log.i(TAG, "Initial browser size: (" + initialWebWidth + ", " + initialWebHeight + ")");

	// Posts the first size check with no delay.
	if(null != timerHandler && null != timerRunnable){
	    timerHandler.postDelayed(timerRunnable, 0);
	}

        String androidStore = "google";

	locale = getString(R.string.jsLocale);
	// Sends the stored type, not the view actually built. If Crosswalk was stored but failed to
	// start, the page still receives browserType=Crosswalk while the WebView runs.
	browserType = getPreferences(MODE_PRIVATE).getString("browserType", "");
	url = "http://localhost:" + portNumber + "/index.html?locale=" + locale + "&browserType=" + browserType + "&androidStore=" + androidStore + "&isChromeOSDevice=" + isChromeOSDevice();

        browser.loadUrl(url);

        Log.i(TAG, "URL: " + url);
        Log.i(TAG, "Architecture: " + System.getProperty("os.arch"));
        Log.i(TAG, "Browser: " + browser.getClass().getCanonicalName());
	// Logs the fingerprint of the app's signing certificate.
	Log.i(TAG, "SHA1: " + getCertificateSHA1Fingerprint());
    }

    /**
     * Handles "log" first, so those messages skip the verbose trace. Every other name is matched
     * exactly and case-sensitively, so page script must send "facebook.facebookAppAvailable" with
     * that casing. Unknown names are only logged with a warning.
     */
    public void processJavascriptMessage(JSCall call) {
        if (call.method.compareTo("log") == 0) {
            Log.i(TAG, "   -> " + call.getString("message", ""));
            return;
        }

        Log.v(TAG, " => Javascript:" + call.method + " => " + call);

        switch (call.method) {
            case "preferences.getstring":        Preferences.getString(call, this); break;
            case "preferences.setstring":        Preferences.setString(call, this); break;
            case "preferences.getint":           Preferences.getInt(call, this); break;
            case "preferences.setint":           Preferences.setInt(call, this); break;
            case "preferences.getfloat":         Preferences.getFloat(call, this); break;
            case "preferences.setfloat":         Preferences.setFloat(call, this); break;
            case "preferences.getbool":          Preferences.getBool(call, this); break;
            case "preferences.setbool":          Preferences.setBool(call, this); break;
            case "preferences.remove":           Preferences.remove(call, this); break;
            case "facebook.login":               Facebook.login(call, this); break;
            case "facebook.logout":              Facebook.logout(); break;
            case "facebook.sharelink":           Facebook.shareLink(call, this); break;
            case "facebook.facebookAppAvailable": Facebook.facebookAppAvailable(call, this); break;
            case "facebook.getauthtoken":        Facebook.getAuthToken(call); break;
            case "facebook.interstitialinit":    Facebook.interstitialInit(call, this); break;
            case "facebook.interstitialshow":    Facebook.interstitialShow(call); break;
            case "facebook.interstitialrelease":    Facebook.interstitialRelease(call); break;
            case "sound.muteall":                Sound.muteAll(); break;
            case "sound.unmuteall":              Sound.unmuteAll(); break;
            case "sound.pauseall":               Sound.pauseAll(call); break;
            case "sound.preload":                Sound.preload(call, this); break;
            case "sound.play":                   Sound.play(call, this); break;
            case "sound.pause":                  Sound.pause(call); break;
            case "sound.setvolume":              Sound.setVolume(call); break;
            case "sound.stop":                   Sound.stop(call); break;
            case "googleinappbilling.initialize": GoogleIAB.initialize(call, this); break;
            case "googleinappbilling.requestproductdata": GoogleIAB.requestProductData(call); break;
            case "googleinappbilling.buyproduct": GoogleIAB.buyProduct(call); break;
            case "googleinappbilling.getpurchases": GoogleIAB.getPurchases(call); break;
            case "googleinappbilling.hasproduct": GoogleIAB.hasProduct(call); break;
            case "googleinappbilling.consumeproduct": GoogleIAB.consumeProduct(call); break;
            case "googleplay.initialize":        GooglePlay.initialize(call, this); break;
            case "googleplaygames.submitscore":  GooglePlayGameServices.submitScore(call); break;
            case "googleplaygames.showleaderboard": GooglePlayGameServices.showLeaderboard(call, this); break;
            // Names without a module prefix are handled by this activity: back-press handling, the
            // browser switch (which exits the process) and the splash reveal.
            case "android.dobackpress":          doBackPress(call); break;
            case "android.getcountry":           Android.getCountry(call, this); break;
            case "android.openurl":              Android.openURL(call, this); break;
            case "android.switchbrowser":        switchBrowser(); break;
            case "android.sharelink":            Android.shareLink(call, this); break;
            case "android.listenforevent":       Android.listenForEvent(call); break;
            case "showgame":                     showGame(); break;
            case "googlemobileadsinterstitial.interstitialinit": GoogleInterstitialAds.interstitialInit(call, this); break;
            case "googlemobileadsinterstitial.interstitialshow": GoogleInterstitialAds.interstitialShow(call); break;
            case "googlemobileadsinterstitial.interstitialrelease": GoogleInterstitialAds.interstitialRelease(call); break;
            case "googlemobileadsinterstitial.getidfa": GoogleAdsConfiguration.getIDFA(call, this); break;
            // Both "configure" names, interstitial and reward, go to the same configuration
            // handler.
            case "googlemobileadsinterstitial.configure": GoogleAdsConfiguration.configure(call, this); break;
            case "googlemobileadsreward.rewardinit": GoogleVideoRewardAds.rewardVideoInit(call, this); break;
            case "googlemobileadsreward.rewardshow": GoogleVideoRewardAds.rewardVideoShow(call, this); break;
            case "googlemobileadsreward.configure": GoogleAdsConfiguration.configure(call, this); break;
            case "androidnotifications.schedulelocalnotification": AndroidNotifications.scheduleLocalNotification(call, this); break;
            case "androidnotifications.cancelalllocalnotifications": AndroidNotifications.cancelAllLocalNotifications(call, this); break;
            case "onesignal.initialize":         FRVROneSignal.init(call, this); break;
            default:                             Log.w(TAG, "Unknown JS message method: " + call.method); break;
        }
    }

    /**
     * Native becomes Crosswalk; anything else, including an empty value, becomes Native.
     * System.exit then kills the process, so onDestroy and its cleanup do not run.
     */
    private void switchBrowser(){

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        String bType = prefs.getString("browserType", "");
        String newbType = "Crosswalk";

        if(bType.equals("Native")){
            newbType = "Crosswalk";
        }
        else{
            newbType = "Native";
        }

        prefs.edit().putString ("browserType",newbType).commit();

        System.exit(0);
    }

    /**
     * Marks that the page is ready; the reveal also waits for the resize flag.
     */
    private void showGame(){
	showGameHappened = true;
	showBrowser();
    }

    /**
     * Whichever of "showgame" or the detected resize comes second performs the reveal. Example:
     * showgame at 1 s logs the warning below, and the resize at 1.2 s reveals the page.
     */
    private void showBrowser(){

	if(showGameHappened && resizeHappened){
	    // Clearing these stops onResume from restarting polling after the reveal.
	    timerHandler = null;
	    timerRunnable = null;

	    // View changes are posted to the UI thread because showGame arrives from the script
	    // bridge, which is not the UI thread.
	    runOnUiThread(new Runnable() {
		public void run() {
		    browser.getView().setVisibility(View.VISIBLE);
                    FrameLayout f = findViewById(R.id.frame);
		    View splash = findViewById(R.id.imageView);
		    // The null check lets a repeated "showgame" pass harmlessly after the splash is gone.
		    if(null != f && null != splash){
		    	f.removeView(findViewById(R.id.imageView));
		    }
		}
	    });
	}
	else {
	    Log.w(TAG, "Show browser not happening - showGame: " + showGameHappened + ", resizeHappened: " + resizeHappened);
	}
    }

    /**
     * Expects "<type>:<payload>" split at the first colon, so colons inside the JSON stay in the
     * payload. Example: json1:{"_method":"sound.play","_callback":"7"} gives the type json1 and
     * the JSON text. A message with no colon is dropped without logging.
     */
    public void gotMessage(String s) {
        int split = s.indexOf(":");
        if (split == -1) return;

        String messageTypeCode = s.substring(0, split);
        String data = s.substring(split + 1);

        // "json1" is the only accepted type; anything else is logged and dropped.
        switch (messageTypeCode) {
            case "json1":  break;
            default:       Log.e(TAG, "Unknown message type received from javascript: " + messageTypeCode); return;
        }

        final HashMap<String, Object> args = new HashMap<>();
        JSONObject reader = null;
        // On a parse failure the error is logged and args stays empty, which then ends at the
        // missing-method check below.
        try { reader = new JSONObject(data); } catch (Exception e) { Log.e(TAG, "Could not deserialize json:" + e.toString()); }

        if (reader != null) {
            for (Iterator<String> iter = reader.keys(); iter.hasNext(); ) {
                String key = iter.next();
                try {
                    // Values are kept as the org.json types that get() returns, so nested objects
                    // stay JSONObject or JSONArray.
                    args.put(key, reader.get(key));
                } catch (JSONException e) {
                    Log.e(TAG, "Could not deserialize json:" + e.toString());
                }
            }
        }

        // _method must be a String; a number or a missing key stops the call here.
        Object oCommand = args.get("_method");
        if (!(oCommand instanceof String)) {
            Log.e(TAG, "No method specified in call");
            return;
        }

        // The callback captures args so it can read _callback when the handler reports its result.
        processJavascriptMessage(new JSCall((String)oCommand, args, new JSCall.Callback() { public void Callback(HashMap<String, Object> result) {
            Object oCallback = args.get("_callback");
            // Without a string _callback the result is dropped, which makes the call one-way.
            if (!(oCallback instanceof String)) return;

            JSONObject json = new JSONObject();
            try {
                json.put("_callback", oCallback);
            } catch (JSONException e) {
                Log.e(TAG, "Could not add _callback:" + oCallback + " to json result");
            }
            // Result entries are added after _callback, so a result key named "_callback" replaces
            // it.
            for (Map.Entry e : result.entrySet()) {
                try {
                    json.put((String)e.getKey(), e.getValue());
                } catch (JSONException q) {
                    Log.e(TAG, "Could not add " + e.getKey() + ":" + e.getValue() + " to json result");
                }
            }

            // Backslashes are doubled first and single quotes escaped second, so the JSON stays
            // intact inside a single-quoted JS string. Example: it's becomes it\'s. Reversing the
            // order would double the backslash just added before the quote.
            final StringBuilder js = new StringBuilder(100)
                .append("Host.callResult('json1:")
                .append(json.toString().replace("\\", "\\\\").replace("'", "\\'"))
                .append("')");

            // Handlers may report results from any thread, and the browser calls are made on the
            // UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    browser.executeJavascript(js.toString());
                }
            });
        }}));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Stops polling by removing the pending check and nulling the handler; onResume restarts it if
     * no resize was seen yet. It then mutes audio, pauses the browser and ads, and tells the page.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(null != timerHandler){
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler = null;
        }

        Sound.muteAudio();
        if (browser != null) {
            browser.onPause();
        }
        MobileAds.getRewardedVideoAdInstance(this).pause(this);

        Android.fireEvent("onPause", null);
    }

    /**
     * super is never called, so the back key never finishes the activity directly; the page
     * decides through "android.dobackpress".
     */
    @Override
    public void onBackPressed () {
        Android.fireEvent("onBackPressed", null);
    }

    /**
     * finish is posted to the UI thread because callers include handlers that run on the script
     * bridge thread.
     */
    private void closeApp() {
        runOnUiThread(new Runnable() {
	    public void run() {
		finish();
	    }
        });
    }

    /**
     * "ShowModal" shows a confirm dialog; "Exit", an empty type or any other value closes at once.
     * Confirming closes without reporting back. The cancel button, or dismissing the dialog with
     * back or an outside tap, reports playerAction=PlayerCancel to the page.
     */
    private void doBackPress(final JSCall c) {
        String type = c.getString("type", "");
        switch (type) {
            case "ShowModal": break;
            case "Exit":      closeApp(); return;
            default:          closeApp(); return;
        }

        String title = c.getString("titleTxt", "");
        String message = c.getString("msgTxt", "");
        String yesButton = c.getString("confirmTxt", "");
        String noButton = c.getString("cancelTxt", "");

        // 1. Instantiate an AlertDialog.Builder with its constructor
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(title)
            .setMessage(message);
        builder.setPositiveButton(yesButton, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
            closeApp();
        }});
        builder.setNegativeButton(noButton, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
          c.done("playerAction", "PlayerCancel");
        }});
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() { public void onCancel(DialogInterface dialog) {
          c.done("playerAction", "PlayerCancel");
        }});

        // 3. Get the AlertDialog from create() and show it on the UI thread
        runOnUiThread(new Runnable() { public void run() {
            builder.create().show();
        }});
    }

    /**
     * Restarts polling only if no resize was seen, the page was not yet revealed (the runnable
     * still exists), and onPause cleared the handler.
     */
    @Override
    public void onResume() {
        super.onResume();

	if(!resizeHappened && null != timerRunnable && null == timerHandler){
	    timerHandler = new Handler();
	    timerHandler.postDelayed(timerRunnable, 0);
	}

        Sound.unmuteAudio();
        if (browser != null) {
            browser.onResume();
        }
        MobileAds.getRewardedVideoAdInstance(this).resume(this);

        Android.fireEvent("onResume", null);
    }

    @Override
    public void onStart() {
        super.onStart();

        GooglePlay.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        GooglePlay.onStop();
    }

    /**
     * server was created in onCreate, so stop is called on it without a null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Sound.release();
        GoogleIAB.onDestroy();
        if (browser != null) {
            browser.onDestroy();
        }
        MobileAds.getRewardedVideoAdInstance(this).destroy(this);
        server.stop();
    }

    /**
     * Every result goes to each module and to the browser in turn, with no filtering by request
     * code here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Facebook.onActivityResult(requestCode, resultCode, data);
        GooglePlay.onActivityResult(requestCode, resultCode, data);
        GoogleIAB.onActivityResult(requestCode, resultCode, data);
        if (browser != null) {
            browser.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * super.onNewIntent is not called and the intent is not stored with setIntent; it only reaches
     * the browser wrapper, which ignores it for the WebView.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (browser != null) {
            browser.onNewIntent(intent);
        }
    }

    /**
     * Construction starts asynchronous Crosswalk initialization. Cancelled, failed or completed
     * each lead to browserReady, and "started" is ignored.
     */
    private class XWalkLoader implements XWalkInitializer.XWalkInitListener {
        private MainActivity owner;
        private XWalkInitializer initializer;

        public XWalkLoader(MainActivity act) {
            owner = act;
            initializer = new XWalkInitializer(this, act);
            initializer.initAsync();
        }

        @Override public void onXWalkInitStarted() {}
        @Override public void onXWalkInitCancelled() { done(false, "cancelled"); }
        @Override public void onXWalkInitFailed() { done(false, "failed"); }
        @Override public void onXWalkInitCompleted() { done(true, "success"); }

        /**
         * Nulling owner before the call means browserReady runs at most once, even if more than
         * one outcome is reported.
         */
        private void done(boolean success, String message) {
            MainActivity act = owner;
            if (act != null) {
                owner = null;
                act.browserReady(success);
            }
        }
    }

    /**
     * Common surface that lets the activity drive a WebView or an XWalkView the same way.
     */
    private abstract class BaseBrowser
    {
        public abstract void loadUrl(String url);
        public abstract void executeJavascript(String js);
        public abstract View getView();
        public abstract void onPause();
        public abstract void onResume();
        public abstract void onDestroy();
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
        public abstract void onNewIntent(Intent intent);
    }

    /**
     * Every SSL error cancels the load. One exact combination of issuer URI, subject common name
     * and an untrusted-certificate error gets a short log; every other error also logs the full
     * certificate details.
     */
    private class FRVRWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

	    if(error.getCertificate().getIssuedBy().getUName().equals("http://certs.godaddy.com/repository/") &&
               error.getCertificate().getIssuedTo().getCName().equals("*.games-studio.example") &&
	        error.getPrimaryError() == SslError.SSL_UNTRUSTED){

		    Log.i(TAG, "Expected SSL Error Intercepted:: " + error.toString());
		    Log.i(TAG, "SSL URL: " + error.getUrl());
		    handler.cancel();
	    }
	    else{
		Log.i(TAG, "Unacceptable SSL Error Intercepted:: " + error.toString());
		handler.cancel();

		Log.i(TAG, "SSL ISSUED BY CNAME: " + error.getCertificate().getIssuedBy().getCName());
		Log.i(TAG, "SSL ISSUED BY DNAME: " + error.getCertificate().getIssuedBy().getDName());
		Log.i(TAG, "SSL ISSUED BY ONAME: " + error.getCertificate().getIssuedBy().getOName());
		Log.i(TAG, "SSL ISSUED BY UNAME: " + error.getCertificate().getIssuedBy().getUName());

		Log.i(TAG, "SSL ISSUED TO CNAME: " + error.getCertificate().getIssuedTo().getCName());
		Log.i(TAG, "SSL ISSUED TO DNAME: " + error.getCertificate().getIssuedTo().getDName());
		Log.i(TAG, "SSL ISSUED TO ONAME: " + error.getCertificate().getIssuedTo().getOName());
		Log.i(TAG, "SSL ISSUED TO UNAME: " + error.getCertificate().getIssuedTo().getUName());

		Log.i(TAG, "SSL Primary Error: " + error.getPrimaryError());
		Log.i(TAG, "SSL URL: " + error.getUrl());

		Log.i(TAG, "SSL CERT: " + error.getCertificate().toString());
	    }

        }
    }

    /**
     * Uses the layout's WebView with JavaScript, DOM storage and database storage on, and
     * registers the bridge as "androidwrapper". Console output is sent to logcat.
     */
    private class WebViewBrowser extends BaseBrowser
    {
        private WebView browser;

        public WebViewBrowser(MainActivity act) {
            browser = act.findViewById(R.id.fullscreen_content_web);
            browser.setWebViewClient(new FRVRWebViewClient());
            browser.addJavascriptInterface(new JavaScriptInterface(act), "androidwrapper");
            browser.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    Log.i(TAG, "   -> " + cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                    // Returning true marks the console message as handled by this client.
                    return true;
                }
            });
            // The static debugging switch exists from API 19 on and applies to all WebViews in the
            // process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            WebSettings webSettings = browser.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
        }

        /**
         * Posted to the UI thread so it works from any caller.
         */
        public void loadUrl(final String url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    browser.loadUrl(url);
                }
            });
        }
        /**
         * Runs script through a javascript: URL. It is not posted itself; gotMessage's callback
         * already runs it on the UI thread.
         */
        public void executeJavascript(String js) {
            browser.loadUrl("javascript:" + js);
        }
        public View getView() {
            return browser;
        }
        /**
         * The WebView needs no extra lifecycle handling here, so these methods do nothing.
         */
        public void onPause() {}
        public void onResume() {}
        public void onDestroy() {}
        public void onActivityResult(int requestCode, int resultCode, Intent data) {}
        public void onNewIntent(Intent intent){}

        /**
         * Only methods carrying the WebView annotation can be called from page script. postMessage
         * is called on a WebView background thread, not the UI thread.
         */
        private class JavaScriptInterface {
            public final MainActivity owner;
            public JavaScriptInterface(MainActivity a) {
                owner = a;
            }

            @android.webkit.JavascriptInterface
            public void postMessage(String d) {
                owner.gotMessage(d);
            }
        }
    }

    /**
     * Crosswalk counterpart that keeps its owner and forwards lifecycle events to the XWalkView.
     */
    private class XWalkBrowser extends BaseBrowser
    {
        private XWalkView browser;
        private MainActivity owner;

        public XWalkBrowser(MainActivity act) {
            owner = act;
            browser = act.findViewById(R.id.fullscreen_content_xwalk);
            browser.setResourceClient(new XWalkResourceClient(browser) {
                @Override
                public void onReceivedSslError(XWalkView xWalkView, ValueCallback<Boolean> valueCallback, SslError sslError) {

		 // Same rule as the WebView client: both branches reject by passing false, and only the
		 // logging differs.
		 if(sslError.getCertificate().getIssuedBy().getUName().equals("http://certs.godaddy.com/repository/") &&
		    sslError.getCertificate().getIssuedTo().getCName().equals("*.games-studio.example") &&
		    sslError.getPrimaryError() == SslError.SSL_UNTRUSTED){

		    Log.i(TAG, "Expected SSL Error Intercepted:: " + sslError.toString());
		    Log.i(TAG, "SSL URL: " + sslError.getUrl());
		    valueCallback.onReceiveValue(false);
		 }
		 else{
		    Log.i(TAG, "Unacceptable SSL Error Intercepted:: " + sslError.toString());
		    valueCallback.onReceiveValue(false);

		    Log.i(TAG, "SSL ISSUED BY CNAME: " + sslError.getCertificate().getIssuedBy().getCName());
		    Log.i(TAG, "SSL ISSUED BY DNAME: " + sslError.getCertificate().getIssuedBy().getDName());
		    Log.i(TAG, "SSL ISSUED BY ONAME: " + sslError.getCertificate().getIssuedBy().getOName());
		    Log.i(TAG, "SSL ISSUED BY UNAME: " + sslError.getCertificate().getIssuedBy().getUName());

		    Log.i(TAG, "SSL ISSUED TO CNAME: " + sslError.getCertificate().getIssuedTo().getCName());
		    Log.i(TAG, "SSL ISSUED TO DNAME: " + sslError.getCertificate().getIssuedTo().getDName());
		    Log.i(TAG, "SSL ISSUED TO ONAME: " + sslError.getCertificate().getIssuedTo().getOName());
		    Log.i(TAG, "SSL ISSUED TO UNAME: " + sslError.getCertificate().getIssuedTo().getUName());

		    Log.i(TAG, "SSL Primary Error: " + sslError.getPrimaryError());
		    Log.i(TAG, "SSL URL: " + sslError.getUrl());

		    Log.i(TAG, "SSL CERT: " + sslError.getCertificate().toString());
		 }

                }
            });
	    // Enables remote debugging of Crosswalk content.
	    XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
            browser.addJavascriptInterface(new JavaScriptInterface(act), "androidwrapper");
            browser.setUIClient(new XWalkUIClient(browser) {
                @Override
                public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
                    Log.i(TAG, "   -> " + message + " -- From line " + lineNumber + " of " + sourceId);
                    return true;
                }
            });

            // This also enables debugging for any WebView in the process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        public void loadUrl(final String url) {
            browser.loadUrl(url, null);
        }
        public void executeJavascript(String js) {
            browser.evaluateJavascript(js, null);
        }
        public View getView() {
            return browser;
        }
        /**
         * Pauses page timers and hides the view; onResume reverses both.
         */
        public void onPause() {
            browser.pauseTimers();
            browser.onHide();
        }
        public void onResume() {
            browser.resumeTimers();
            browser.onShow();
        }
        public void onDestroy() {
            browser.onDestroy();
        }
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            browser.onActivityResult(requestCode, resultCode, data);
        }
        public void onNewIntent(Intent intent){
            browser.onNewIntent(intent);
        }

        private class JavaScriptInterface {
            public final MainActivity owner;
            public JavaScriptInterface(MainActivity a) {
                owner = a;
            }

            /**
             * Crosswalk's own annotation marks methods that page script may call.
             */
            @JavascriptInterface
            public void postMessage(String d) {
                owner.gotMessage(d);
            }
        }
    }

    /**
     * Reads the first signing certificate of this package, parses it as X.509, hashes its encoded
     * form with SHA-1 and formats it as colon-separated hex. Caught exceptions are printed, and
     * the result is only used in a log line.
     */
    private String getCertificateSHA1Fingerprint() {
	    PackageManager pm = this.getPackageManager();
	    String packageName = this.getPackageName();
	    int flags = PackageManager.GET_SIGNATURES;
	    PackageInfo packageInfo = null;

	    try {
	        packageInfo = pm.getPackageInfo(packageName,flags);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    Signature[] signatures = packageInfo.signatures;
	    byte[] cert = signatures[0].toByteArray();
	    InputStream input = new ByteArrayInputStream(cert);
	    CertificateFactory cf = null;
	    try {
	        cf = CertificateFactory.getInstance("X509");
	    } catch (CertificateException e) {
	        e.printStackTrace();
	    }
	    X509Certificate c = null;
	    try {
	        c = (X509Certificate) cf.generateCertificate(input);
	    } catch (CertificateException e) {
	        e.printStackTrace();
	    }
	    String hexString = null;
	    try {
	        MessageDigest md = MessageDigest.getInstance("SHA1");
	        byte[] digest = md.digest(c.getEncoded());

	        hexString = byte2HexFormatted(digest);
	    } catch (NoSuchAlgorithmException e1) {
	        e1.printStackTrace();
	    } catch (CertificateEncodingException e) {
	        e.printStackTrace();
	    }

	    return hexString;
    }

    /**
     * Integer.toHexString sign-extends a byte, so a negative byte gives eight digits and only the
     * last two are kept. Example: 10 gives "a", then "0A"; -1 gives "ffffffff", then "FF"; the
     * array {10, -1} gives "0A:FF". An empty array gives "".
     */
    public static String byte2HexFormatted(byte[] arr) {
	    StringBuilder str = new StringBuilder(arr.length * 2);
	    for (int i = 0; i < arr.length; i++) {
	        String h = Integer.toHexString(arr[i]);
	        int l = h.length();
	            if (l == 1) h = "0" + h;
	            if (l > 2) h = h.substring(l - 2, l);
	            str.append(h.toUpperCase());
	            if (i < (arr.length - 1)) str.append(':');
	        }
	        return str.toString();
     }

    /**
     * Serves asset files by request path, choosing the Content-Type from the file extension.
     */
    private class WebServer extends NanoHTTPD {
        public Context context = null;
        private HashMap<String, String> mimeTypes = new HashMap<>();

        public WebServer(Context c, int port) {
            super(port);
            this.context = c;

            mimeTypes.put(".html", "text/html");
            mimeTypes.put(".htm", "text/html");
            mimeTypes.put(".svg", "image/svg+xml");
            mimeTypes.put(".js", "text/javascript");
            mimeTypes.put(".png", "image/png");
            mimeTypes.put(".gif", "image/gif");
            mimeTypes.put(".jpg", "image/jpg");
            mimeTypes.put(".jpeg", "image/jpeg");
            mimeTypes.put(".mp3", "audio/mpeg3");
        }

        @Override
        public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
            String uri = session.getUri();
            // A trailing slash maps to index.html. Dropping the leading slash makes the path
            // relative to the assets root. Example: "/" gives "index.html", and "/img/a.png" gives
            // "img/a.png" with extension ".png".
            if (uri.endsWith("/")) uri += "index.html";

            uri = uri.substring(1);
            int indexDot = uri.lastIndexOf(".");
            // The extension keeps its dot and is matched case-sensitively, so ".PNG" is not found.
            // Unknown or missing extensions fall back to "text/text".
            String ext = (indexDot == -1) ? "" : uri.substring(indexDot);

            String mimeType = mimeTypes.get(ext);
            if (mimeType == null) mimeType = "text/text";

            Log.d("MainActivity", "Request " + uri + " (extension: " + ext + "), mimetype:" + mimeType);

            // Starts empty, so the not-found response and the I/O-error path both carry a
            // zero-length body.
            byte[] b = new byte[0];

            // The whole file is read in 16 KiB chunks into memory before responding;
            // try-with-resources closes the asset stream.
            try (InputStream f = context.getAssets().open(uri)) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();

                byte[] bb = new byte[1024*16];
                int read = 0;
                while ((read = f.read(bb, 0, bb.length)) != -1) {
                    bo.write(bb, 0, read);
                }

                bo.flush();

                b = bo.toByteArray();
            } catch (FileNotFoundException e) {
                // A missing asset gives a 404 with an empty body.
                return newFixedLengthResponse(Response.Status.NOT_FOUND, mimeType, new ByteArrayInputStream(b), 0);
            } catch (IOException e) {
                // Other read errors are only printed and fall through to a 200 whose body is still
                // the empty array.
                e.printStackTrace();
            }

            return newFixedLengthResponse(Response.Status.OK, mimeType, new ByteArrayInputStream(b), b.length);
        }
    }
}
