/* Stand-in for OneSignal (its push server can't be had): the player id is a random UUID made once and kept;
   no push token is issued here. */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.UUID;

public class OneSignal {
    public interface IdsAvailableHandler { void idsAvailable(String userId, String registrationId); }

    private static Context appContext;

    public static void init(Context context, String googleProjectNumber, String oneSignalAppId) { appContext = context.getApplicationContext(); }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        SharedPreferences prefs = appContext.getSharedPreferences("onesignal", 0);
        if (!prefs.contains("player_id")) prefs.edit().putString("player_id", UUID.randomUUID().toString()).commit();
        final String playerId = prefs.getString("player_id", "");
        new Handler(appContext.getMainLooper()).post(new Runnable() { public void run() { handler.idsAvailable(playerId, null); } });
    }
}
