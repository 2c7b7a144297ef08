// Stand-in for the Facebook SDK: the session token; nobody is ever signed in here.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public Set<String> getPermissions() {
        throw new IllegalStateException("no Facebook session");
    }
}
