/* Stand-in for OneSignal (its push server can't be had): the player id is a random UUID made once and kept;
   no push token is issued here. */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {
    public interface IdsAvailableHandler { void idsAvailable(String userId, String registrationId); }

    private static Context appContext;

    public static void init(Context context, String googleProjectNumber, String oneSignalAppId) { appContext = context.getApplicationContext(); }

    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences prefs = appContext.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        if (!prefs.contains("player_id")) prefs.edit().putString("player_id", UUID.randomUUID().toString()).commit();
        handler.idsAvailable(prefs.getString("player_id", ""), null);
    }
}
