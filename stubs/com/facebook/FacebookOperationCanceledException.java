// Stand-in for the Facebook SDK (com.facebook): its exceptions.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
