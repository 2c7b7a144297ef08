// Stand-in for the app's renamed Smack fork (not served): a message the server refused, with its error code.
package org.jivesoftware.smack.x;

public class f_2 extends z {
    /** The error code. */
    public int k() {
        return intField("code", 0);
    }
}
