// Stand-in for Google Play services: the token of an API that a client asks for.
package com.google.android.gms.common.api;

public final class Api {
    public Api(String name) {
    }
}
