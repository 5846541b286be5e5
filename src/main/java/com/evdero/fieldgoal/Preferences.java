/*
 * Gives the page typed get, set and remove on a private preferences file named "preferences". Each
 * getter answers under "value" with the stored entry, or with the call's default when the key is
 * absent. Setters and remove write with apply, so they return before the disk write and send no
 * answer.
 */
package com.evdero.fieldgoal;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static SharedPreferences prefs(MainActivity act) {
        return act.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit(MainActivity act) {
        return prefs(act).edit();
    }

    private static String key(JSCall call) {
        return call.getString("key", "");
    }

    public static void getString(JSCall call, MainActivity act) { call.done("value", prefs(act).getString(key(call), call.getString("default", ""))); }
    public static void setString(JSCall call, MainActivity act) { edit(act).putString(key(call), call.getString("value", "")).apply(); }
    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type.
     */
    public static void getInt(JSCall call, MainActivity act) { call.done("value", prefs(act).getInt(key(call), call.getInt("default", 0))); }
    public static void setInt(JSCall call, MainActivity act) { edit(act).putInt(key(call), call.getInt("value", 0)).apply(); }
    public static void getFloat(JSCall call, MainActivity act) { call.done("value", prefs(act).getFloat(key(call), (float) call.getDouble("default", 0))); }
    /**
     * The number is narrowed to float, so digits beyond float precision are lost when stored.
     */
    public static void setFloat(JSCall call, MainActivity act) { edit(act).putFloat(key(call), (float) call.getDouble("value", 0)).apply(); }
    public static void getBool(JSCall call, MainActivity act) { call.done("value", prefs(act).getBoolean(key(call), call.getBool("default", false))); }
    public static void setBool(JSCall call, MainActivity act) { edit(act).putBoolean(key(call), call.getBool("value", false)).apply(); }
    /**
     * After removal the getters fall back to the call's default.
     */
    public static void remove(JSCall call, MainActivity act) { edit(act).remove(key(call)).apply(); }
}
