package com.dradatro.android.common.model;

/**
 * A promoted feature the user holds, and until when. A validTo of -1 means it never expires.
 */
public class PromoFeature {
    private final long validTo;

    public PromoFeature(long validTo) {
        this.validTo = validTo;
    }

    public final boolean isPermanent() {
        return validTo == -1;
    }

    /**
     * Expiry in milliseconds since 1970, -1 for a permanent feature.
     */
    public final long getValidTo() {
        return validTo;
    }
}
