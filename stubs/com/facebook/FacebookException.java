// Stand-in for the Facebook SDK (com.facebook): sign-in is not available here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
