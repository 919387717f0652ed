// Stand-in for Google Play services auth: the token of the stand-in account, the system property
// google.standin.token; without it there is no token.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope, Bundle extras) throws IOException, UserRecoverableAuthException, GoogleAuthException {
        String token = System.getProperty("google.standin.token");
        if (token == null) {
            throw new GoogleAuthException("Google sign-in is not available");
        }
        return token;
    }

    public static void invalidateToken(Context context, String token) {
    }
}
