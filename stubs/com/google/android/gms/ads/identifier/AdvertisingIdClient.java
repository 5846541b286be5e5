/* Stand-in for Play services' advertising id (not served here): a random id kept on the device, not read on the main thread. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {
    public static class Info {
        private final String id;

        Info(String id) { this.id = id; }
        public String getId() { return id; }
    }

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("Not to be called on the main thread");
        SharedPreferences prefs = context.getSharedPreferences("advertising_id", 0);
        if (!prefs.contains("id")) prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
        return new Info(prefs.getString("id", ""));
    }
}
