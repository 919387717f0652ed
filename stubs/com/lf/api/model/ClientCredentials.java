// Stand-in for the Life Fitness SDK: the app's client id and secret with the authorization code of a login.
package com.lf.api.model;

public class ClientCredentials {
    private final String clientId;
    private final String clientSecret;
    private final String token;

    public ClientCredentials(String clientId, String clientSecret, String token) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.token = token;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getToken() {
        return token;
    }

    public ClientCredentials copy() {
        return new ClientCredentials(clientId, clientSecret, token);
    }
}
