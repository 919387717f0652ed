// Stand-in for the zendelia ad SDK: its checked error.
package com.zendelia.sdk.exc;

public class YocSDKException extends Exception {
    public YocSDKException(String message) {
        super(message);
    }
}
