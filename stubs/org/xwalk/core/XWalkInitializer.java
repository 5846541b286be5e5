/* Stand-in for Crosswalk: its runtime is the system WebView, so a start completes on the next main loop turn. */
package org.xwalk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class XWalkInitializer {
    public interface XWalkInitListener {
        void onXWalkInitStarted();
        void onXWalkInitCancelled();
        void onXWalkInitFailed();
        void onXWalkInitCompleted();
    }

    private final XWalkInitListener listener;

    public XWalkInitializer(XWalkInitListener listener, Activity activity) { this.listener = listener; }

    public boolean initAsync() {
        listener.onXWalkInitStarted();
        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { listener.onXWalkInitCompleted(); } });
        return true;
    }
}
