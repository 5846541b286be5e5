/* Stand-in for the Facebook SDK (not served here): hands a screen's "result" or "error" to the part that asked. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public class CallbackManager {
    private final HashMap<Integer, FacebookCallback<String>> callbacks = new HashMap<>();

    public void register(int requestCode, FacebookCallback<String> callback) { callbacks.put(requestCode, callback); }

    /**
     * Returns nothing here, whereas the SDK's onActivityResult reports whether a registered
     * callback handled the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<String> callback = callbacks.get(requestCode);
        if (callback == null) return;
        String error = data == null ? "No result" : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_CANCELED) callback.onCancel();
        else if (error != null) callback.onError(error);
        else callback.onSuccess(data.getStringExtra("result"));
    }

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }
}
