// Stand-in for the Life Fitness SDK: reads the authorization code and the access token from the redirect
// addresses of the OAuth login.
package com.lf.api.util;

import android.net.Uri;

import com.lf.api.model.ClientCredentials;
import com.lf.api.model.OAuthToken;

public final class TokenFactory {

    private TokenFactory() {
    }

    public static ClientCredentials parseAuthorizationCode(ClientCredentials credentials, String url) {
        String code = parameter(url, "code");
        return credentials == null ? new ClientCredentials(null, null, code)
                : new ClientCredentials(credentials.getClientId(), credentials.getClientSecret(), code);
    }

    public static OAuthToken parseAccessToken(String url, ClientCredentials credentials) {
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(parameter(url, "expires_in"));
        } catch (NumberFormatException e) {
            // no lifetime given
        }
        return new OAuthToken(parameter(url, "access_token"), parameter(url, "refresh_token"), expiresIn);
    }

    /**
     * Parameters may come in the query or, for tokens, in the fragment.
     */
    private static String parameter(String url, String name) {
        Uri uri = Uri.parse(url);
        String value = uri.getQueryParameter(name);
        if (value == null && uri.getFragment() != null) {
            value = Uri.parse("?" + uri.getFragment()).getQueryParameter(name);
        }
        return value;
    }
}
