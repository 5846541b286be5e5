/*
 * Starts the OneSignal push SDK with the page's project number and app id, then answers the same
 * call with the user id and push registration token once the SDK hands them over.
 */
package com.evdero.fieldgoal;

import com.onesignal.OneSignal;

public class FRVROneSignal {
    public static void init(final JSCall call, MainActivity act) {
        OneSignal.init(act, call.getString("googleProjectNumber", ""), call.getString("appId", ""));
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            public void idsAvailable(String userId, String registrationId) {
                call.done("userId", userId, "pushToken", registrationId);
            }
        });
    }
}
