// Stand-in for the app's renamed Smack fork (not served): the call-signalling message; b_2 is why an
// ICE restart was asked for.
package org.jivesoftware.smack.x;

public class x extends z {
    public enum b_2 {
        NOT_CONNECTED, BEFORE_FAILED_5s, AFTER_FAILED_5s, BW_0
    }
}
