// Stand-in for jberkel pay-me (Play in-app billing, not served): the result of a billing call.
package com.github.jberkel.pay.me;

public class IabResult {
    private final Response response;
    private final String message;

    public IabResult(Response response) {
        this(response, response.name());
    }

    public IabResult(Response response, String message) {
        this.response = response;
        this.message = message;
    }

    public Response getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == Response.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
