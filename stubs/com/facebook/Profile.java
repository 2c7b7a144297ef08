// Stand-in for the Facebook SDK: the signed-in profile; nobody is ever signed in here.
package com.facebook;

public final class Profile {
    private Profile() {
    }

    public static Profile getCurrentProfile() {
        return null;
    }
}
