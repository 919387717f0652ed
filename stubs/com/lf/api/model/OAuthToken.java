// Stand-in for the Life Fitness SDK: an access token of the Virtual Trainer web service.
package com.lf.api.model;

public class OAuthToken {
    private final String accessToken;
    private final String refreshToken;
    private final long expiresIn;

    public OAuthToken(String accessToken, String refreshToken, long expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public OAuthToken copy() {
        return new OAuthToken(accessToken, refreshToken, expiresIn);
    }
}
