// Stand-in for the Facebook SDK (com.facebook): its exceptions.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
