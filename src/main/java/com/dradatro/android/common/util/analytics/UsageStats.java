package com.dradatro.android.common.util.analytics;

/**
 * Counts the sessions recorded and their total duration, while enabled.
 */
public final class UsageStats {
    private static UsageStats instance;
    private boolean enabled;
    private int sessionCount;
    private long totalDuration;

    private UsageStats() {
    }

    public static synchronized UsageStats getInstance() {
        if (instance == null) {
            instance = new UsageStats();
        }
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param duration session duration in ms
     * @param saved    whether the session was stored
     */
    public synchronized void reportSession(long duration, boolean saved) {
        if (this.enabled && saved) {
            this.sessionCount++;
            this.totalDuration += duration;
        }
    }

}
