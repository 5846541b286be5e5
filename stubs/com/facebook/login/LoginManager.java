/* Stand-in for the Facebook SDK (sign-in not rebuilt): the sign-in screen answers with the access token. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() { return instance; }
    public void registerCallback(CallbackManager manager, FacebookCallback<String> callback) { manager.register(64206, callback); }

    public void logInWithReadPermissions(Activity activity, ArrayList<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", permissions), 64206);
    }
}
