// Stand-in for the app's renamed Smack fork (not served): an IQ the server refused, with its error code.
package org.jivesoftware.smack.x;

public class g0 extends g_2 {
    /** The error code. */
    public int k() {
        h0 error = a();
        return error == null ? intField("code", 0) : error.a();
    }
}
