// Stand-in for the Docomo sign-in service (its OAuth client): no Docomo account can sign in
// here. The authorization page answers at once that access was denied, and token and profile
// requests are refused.
package com.dradatro.android.common.docomo;

import android.net.Uri;

public final class DocomoHelper {

    public static final String NO_TOKEN = null;
    static final String CALLBACK = "dradatro-docomo://auth";

    private DocomoHelper() {
    }

    public static final class DocomoResponse {
        private final int code;
        private final String body;

        DocomoResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public String getBody() {
            return body;
        }
    }

    /** status 0: not the callback, 1: authorized with authCode, 2: cancelled or denied. */
    public static final class AuthResult {
        public int status;
        public String authCode;
    }

    public static final class Service {
        public String getAuthorizationUrl(String requestToken) {
            return CALLBACK + "?error=access_denied";
        }
    }

    public static Service getService() {
        return new Service();
    }

    public static AuthResult parseAuthCallback(String url) {
        AuthResult result = new AuthResult();
        if (url != null && url.startsWith(CALLBACK)) {
            Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("code");
            if (code != null && uri.getQueryParameter("error") == null) {
                result.status = 1;
                result.authCode = code;
            } else {
                result.status = 2;
            }
        }
        return result;
    }

    public static DocomoResponse requestAccessToken(String authCode) {
        return new DocomoResponse(401, "{\"error\":\"invalid_grant\"}");
    }

    public static DocomoResponse requestProfile(String accessToken) {
        return new DocomoResponse(401, "{\"error\":\"invalid_token\"}");
    }

    public static String getAccessToken(String body) {
        return null;
    }

    public static String getRefreshToken(String body) {
        return null;
    }

    public static String getAccountId(String body) {
        return null;
    }

    public static String getMailAddress(String body) {
        return null;
    }

    public static String getResponseErrorCode(String body) {
        return body;
    }
}
