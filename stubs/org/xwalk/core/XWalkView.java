/* Stand-in for Crosswalk's view (a renderer, not rebuilt): a system WebView inside runs the page; no clients. */
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {
    private final WebView web;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(web = new WebView(context));
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Both client setters ignore their argument, so SSL errors and console messages never reach
     * the app's clients, unlike Crosswalk.
     */
    public void setResourceClient(XWalkResourceClient client) {}
    public void setUIClient(XWalkUIClient client) {}
    public void addJavascriptInterface(Object object, String name) { web.addJavascriptInterface(object, name); }
    public void loadUrl(String url, String content) { web.loadUrl(url); }
    public void evaluateJavascript(String script, ValueCallback<String> callback) { web.evaluateJavascript(script, callback); }
    public void pauseTimers() { web.pauseTimers(); }
    public void resumeTimers() { web.resumeTimers(); }
    public void onHide() { web.onPause(); }
    public void onShow() { web.onResume(); }
    public void onDestroy() { web.destroy(); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onNewIntent(Intent intent) {}
}
