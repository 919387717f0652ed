package com.dradatro.android.gold.events;

/**
 * Posted sticky when a gold purchase was checked with the server: the HTTP status of the check,
 * 200 when it was verified.
 */
public final class GoldPurchaseVerificationDoneEvent {
    public final long timestamp = System.currentTimeMillis();
    private final int result;

    public GoldPurchaseVerificationDoneEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
