/* Stand-in for Crosswalk (not served here): remote debugging is the system WebView's, which the app turns on. */
package org.xwalk.core;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    public static void setValue(String key, boolean enabled) {}
}
