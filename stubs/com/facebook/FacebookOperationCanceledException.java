// Stand-in for the Facebook SDK (com.facebook): sign-in is not available here.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
