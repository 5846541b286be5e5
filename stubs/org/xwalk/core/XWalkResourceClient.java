/* Stand-in for Crosswalk (not served here). */
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

/**
 * Abstract here, whereas Crosswalk's class is concrete with default handlers.
 */
public abstract class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {}
    public abstract void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error);
}
