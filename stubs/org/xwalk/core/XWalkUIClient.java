/* Stand-in for Crosswalk (not served here). */
package org.xwalk.core;

public abstract class XWalkUIClient {
    /**
     * Crosswalk also has DEBUG, ERROR, INFO and WARNING.
     */
    public enum ConsoleMessageType { LOG }

    public XWalkUIClient(XWalkView view) {}
    public abstract boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType);
}
