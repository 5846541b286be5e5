/* Stand-in for the Facebook SDK (not rebuilt): the share screen answers with the post id. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) { this.activity = activity; }
    public void registerCallback(CallbackManager manager, FacebookCallback<String> callback) { manager.register(64207, callback); }
    public void show(Uri link) { activity.startActivityForResult(new Intent("com.facebook.SHARE").putExtra("link", link.toString()), 64207); }
}
