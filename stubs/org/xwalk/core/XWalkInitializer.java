/* Stand-in for Crosswalk: its runtime is the system WebView, so a start completes at once. */
package org.xwalk.core;

import android.app.Activity;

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
        listener.onXWalkInitCompleted();
        return true;
    }
}
