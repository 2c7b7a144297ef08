// Stand-in for the Facebook SDK: the result of a login (never produced here).
package com.facebook.login;

public final class LoginResult {
    private LoginResult() {
    }
}
