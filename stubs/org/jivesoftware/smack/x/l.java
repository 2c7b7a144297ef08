// Stand-in for the app's renamed Smack fork (not served): an IQ with a named query (for example "star_unfollow").
package org.jivesoftware.smack.x;

public class l extends g_2 {
    static final String NAMESPACE = "reeng:query";

    public l(String name) {
        super("query", NAMESPACE);
        attribute("name", name);
    }
}
