// Stand-in for the Life Fitness SDK: the developer authorization sent with licence requests. The app holds no
// developer credentials, so none are sent.
package com.lf.api.util;

public final class AuthHeaders {

    private AuthHeaders() {
    }

    public static String getAuthorization() {
        return "";
    }
}
