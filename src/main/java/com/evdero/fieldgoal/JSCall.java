/*
 * Carries one page request: the method name, its arguments already parsed into a map, and the
 * callback that sends results back. Each typed getter returns the default when the key is missing
 * or holds another type, so handlers avoid cast errors. done builds a result map with one or two
 * entries and passes it to the callback. One call may be answered many times, which the event and
 * ad handlers rely on.
 */
package com.evdero.fieldgoal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class JSCall {
    public interface Callback {
        void Callback(HashMap<String, Object> result);
    }

    public final String method;
    private final HashMap<String, Object> args;
    private final Callback callback;

    public JSCall(String method, HashMap<String, Object> args, Callback callback) {
        this.method = method;
        this.args = args;
        this.callback = callback;
    }

    public String getString(String key, String defaultValue) {
        Object o = args.get(key);
        // Only real strings count: a number 3 under the key returns the default, not "3".
        return o instanceof String ? (String) o : defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        Object o = args.get(key);
        return o instanceof Number ? ((Number) o).doubleValue() : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        // The cast truncates toward zero: 7.9 gives 7 and -7.9 gives -7, and values outside the
        // int range clamp to its limits.
        return (int) getDouble(key, defaultValue);
    }

    public boolean getBool(String key, boolean defaultValue) {
        Object o = args.get(key);
        return o instanceof Boolean ? (Boolean) o : defaultValue;
    }

    public ArrayList<String> getStrings(String key) {
        ArrayList<String> list = new ArrayList<>();
        // A missing or non-array value acts as an empty array; optString returns each item as its
        // string form.
        JSONArray array = args.get(key) instanceof JSONArray ? (JSONArray) args.get(key) : new JSONArray();
        for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    public void done(String key, Object value) {
        done(key, value, null, null);
    }

    public void done(String key, Object value, String key2, Object value2) {
        HashMap<String, Object> result = new HashMap<>();
        result.put(key, value);
        // A null second key gives a one-entry result; a null value is still put under its key.
        if (key2 != null) result.put(key2, value2);
        callback.Callback(result);
    }

    @Override
    public String toString() {
        return new JSONObject(args).toString();
    }
}
