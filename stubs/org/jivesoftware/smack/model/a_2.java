// Stand-in for the app's renamed Smack fork (not served): an ICE server as the chat server hands it out.
package org.jivesoftware.smack.model;

public class a_2 {
    private final String username;
    private final String password;
    private final String uri;

    public a_2(String username, String password, String uri) {
        this.username = username;
        this.password = password;
        this.uri = uri;
    }

    /** The password. */
    public String a() {
        return password;
    }

    /** The server's uri. */
    public String b() {
        return uri;
    }

    /** The user name. */
    public String c() {
        return username;
    }
}
