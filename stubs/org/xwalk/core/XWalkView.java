/* Stand-in for Crosswalk's view (a renderer, not rebuilt): hands all to a system WebView inside. */
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {
    private final WebView web;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(web = new WebView(context));
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
    }

    public void setResourceClient(final XWalkResourceClient client) {
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(XWalkView.this, new ValueCallback<Boolean>() { public void onReceiveValue(Boolean proceed) {
                    if (proceed) handler.proceed(); else handler.cancel();
                }}, error);
            }
        });
    }

    public void setUIClient(final XWalkUIClient client) {
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return client.onConsoleMessage(XWalkView.this, cm.message(), cm.lineNumber(), cm.sourceId(),
                        XWalkUIClient.ConsoleMessageType.valueOf(cm.messageLevel().name()));
            }
        });
    }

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
