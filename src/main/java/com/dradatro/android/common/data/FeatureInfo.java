package com.dradatro.android.common.data;

/**
 * State of a promoted feature: whether it is switched on and until when it holds. A validTo of -1
 * means it never expires.
 */
public class FeatureInfo {
    private boolean enabled;
    private long validTo;

    public FeatureInfo(boolean enabled, long validTo) {
        this.enabled = enabled;
        this.validTo = validTo;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setValidTo(long validTo) {
        this.validTo = validTo;
    }

    public final boolean isPermanent() {
        return validTo == -1;
    }

    public final long getExpirationTime() {
        return validTo;
    }

    /** Switched on and not yet expired. */
    public final boolean isActive() {
        return enabled && (isPermanent() || validTo >= System.currentTimeMillis());
    }

    public final boolean isValid() {
        return isActive();
    }
}
