// Stand-in for the Docomo sign-in service (its OAuth client): the stand-in account signs in, named
// by the system properties docomo.standin.id, docomo.standin.email and docomo.standin.token. The
// authorization page answers at once with the account id as the authorization code, the token
// request answers the token (access and refresh token) for that code, and the profile request
// succeeds for that token, with the id and e-mail of the settings. Without the settings access is
// denied and the requests are refused.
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
            String accountId = System.getProperty("docomo.standin.id");
            return accountId == null ? CALLBACK + "?error=access_denied" : CALLBACK + "?code=" + accountId;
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
        String token = System.getProperty("docomo.standin.token");
        if (token == null || !authCode.equals(System.getProperty("docomo.standin.id"))) {
            return new DocomoResponse(401, "{\"error\":\"invalid_grant\"}");
        }
        return new DocomoResponse(200, token);
    }

    public static DocomoResponse requestProfile(String accessToken) {
        if (accessToken == null || !accessToken.equals(System.getProperty("docomo.standin.token"))) {
            return new DocomoResponse(401, "{\"error\":\"invalid_token\"}");
        }
        return new DocomoResponse(200, "");
    }

    public static String getAccessToken(String body) {
        return body;
    }

    public static String getRefreshToken(String body) {
        return body;
    }

    public static String getAccountId(String body) {
        return System.getProperty("docomo.standin.id");
    }

    public static String getMailAddress(String body) {
        return System.getProperty("docomo.standin.email");
    }

    public static String getResponseErrorCode(String body) {
        return body;
    }
}
