// Stand-in for Google Play services auth: the API tokens the code names.
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api CREDENTIALS_API = new Api("Auth.CREDENTIALS_API");

    private Auth() {
    }
}
