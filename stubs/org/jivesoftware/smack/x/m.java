// Stand-in for the app's renamed Smack fork (not served): the online-points IQ; its result carries a
// check code (0 done) and the bonus points.
package org.jivesoftware.smack.x;

public class m extends g_2 {
    static final String NAMESPACE = "reeng:spoint";

    public m() {
        super("query", NAMESPACE);
    }

    /** The check code of the result: 0 when the reward was given. */
    public int q() {
        return intField("check", -1);
    }

    /** The bonus points of the result. */
    public int p() {
        return intField("bonus", 0);
    }
}
