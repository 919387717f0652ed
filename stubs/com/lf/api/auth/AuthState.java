// Stand-in for the Life Fitness SDK: a step of the OAuth login of the Virtual Trainer web service.
package com.lf.api.auth;

import com.lf.api.model.ClientCredentials;
import com.lf.api.model.OAuthToken;

public class AuthState {
    public static final int authorizationNotAccepted = 0;
    public static final int loginSuccess = 1;
    public static final int complete = 2;

    private final int state;
    private final ClientCredentials credentials;
    private final OAuthToken token;

    public AuthState(int state, ClientCredentials credentials, OAuthToken token) {
        this.state = state;
        this.credentials = credentials;
        this.token = token;
    }

    public int getState() {
        return state;
    }

    public ClientCredentials getCredentials() {
        return credentials;
    }

    public OAuthToken getToken() {
        return token;
    }
}
