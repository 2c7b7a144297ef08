// Stand-in for the app's renamed Smack fork (not served): a stanza error (Smack's XMPPError), by code.
package org.jivesoftware.smack.x;

public class h0 {
    private final int code;
    private final String message;

    public h0(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error code. */
    public int a() {
        return code;
    }

    String message() {
        return message;
    }
}
