// Stand-in for the Facebook SDK (com.facebook): sign-in is not available here.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
