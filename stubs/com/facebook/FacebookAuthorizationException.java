// Stand-in for the Facebook SDK (com.facebook): its exceptions.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
