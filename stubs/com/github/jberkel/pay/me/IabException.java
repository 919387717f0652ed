// Stand-in for jberkel pay-me (Play in-app billing, not served): a failed billing call.
package com.github.jberkel.pay.me;

public class IabException extends Exception {
    private final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
