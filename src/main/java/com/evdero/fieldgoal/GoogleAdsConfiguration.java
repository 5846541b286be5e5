/*
 * Reads the device's advertising id for the page and starts the mobile ads SDK with the page's app
 * id.
 */
package com.evdero.fieldgoal;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GoogleAdsConfiguration {
    public static void getIDFA(final JSCall call, final MainActivity act) {
        // Reading the advertising id blocks and is not allowed on the main thread, so it runs on a
        // new thread and answers from there. Any exception is answered as its string under error.
        new Thread(new Runnable() { public void run() {
            try {
                call.done("idfa", AdvertisingIdClient.getAdvertisingIdInfo(act).getId());
            } catch (Exception e) {
                call.done("error", e.toString());
            }
        }}).start();
    }

    public static void configure(JSCall call, MainActivity act) {
        MobileAds.initialize(act, call.getString("appId", ""));
    }
}
