/*
 * Represents one file, named by directory and name, together with an absolute expiry time, a
 * delay, three flags, a label and an optional change listener. The first expiry is set in the
 * constructor to 50 seconds after creation; after that, isExpired compares it with the current
 * wall-clock time. notifyListener is the only path to the listener, and it does nothing until
 * setListener has been called.
 */
package com.dradatro.android.common.data;

import java.io.File;

public final class FileCacheEntry {

    /**
     * Starting value of delay, and the floor that setDelay must exceed; assigned 800 in the static
     * block.
     */
    private static long MIN_DELAY;
    /**
     * Number of seconds added to the construction time to get the first expiry.
     */
    private static int DEFAULT_TIMEOUT_SECONDS;
    private CacheListener listener;
    private String label;
    private String name;
    private String directory;
    private long delay;
    /**
     * Absolute wall-clock time in milliseconds since the epoch, not a duration.
     */
    private long expiry;
    private boolean enabled;
    private boolean flagged;
    private boolean retained;

    public interface CacheListener {
        void onChanged();
    }

    static {
        MIN_DELAY = 800;
        DEFAULT_TIMEOUT_SECONDS = 50;
    }

    public FileCacheEntry(String name, String directory) {
        this.label = "";
        this.delay = MIN_DELAY;
        // Example: 50 * 1000 = 50000 ms, so the entry expires 50 seconds after construction.
        this.expiry = (((long) DEFAULT_TIMEOUT_SECONDS) * 1000) + System.currentTimeMillis();
        this.enabled = true;
        this.flagged = false;
        this.retained = true;
        this.name = name;
        this.directory = directory;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * The comparison is strict, so at exactly the expiry millisecond the entry is not yet expired.
     */
    public final boolean isExpired() {
        return System.currentTimeMillis() > this.expiry;
    }

    public final void extendExpiry(long delay) {
        // Sets expiry to 10 seconds from now without looking at the old value, so an expiry
        // further in the future is brought closer.
        this.expiry = System.currentTimeMillis() + 10000;
    }

    public final boolean isActive() {
        return this.enabled;
    }

    public final String getDirectory() {
        return this.directory;
    }

    @Override
    public final String toString() {
        // Joins directory and name with the platform separator, for example "cache" and "a.bin"
        // give "cache/a.bin" on Android.
        return this.directory + File.separator + this.name;
    }

    public final void deactivate(boolean expired) {
        this.enabled = false;
    }

    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    public final void notifyListener() {
        if (this.listener != null) {
            this.listener.onChanged();
        }
    }

    public final String getLabel() {
        return this.label;
    }

    public final long getDelay() {
        return this.delay;
    }

    public final void setDelay(int delayMillis) {
        // Only values strictly greater than 800 are stored; for example 500 or 800 leave delay
        // unchanged, while 1200 replaces it.
        if (((long) delayMillis) > MIN_DELAY) {
            this.delay = (long) delayMillis;
        }
    }

    public final boolean isSameFile(FileCacheEntry other) {
        // Directory is compared without regard to case, and name with case; a null other, or null
        // fields in it, throw NullPointerException.
        return other.directory.equalsIgnoreCase(this.directory) && other.name.equals(this.name);
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final void markFlagged(boolean disable) {
        this.flagged = true;
    }

    public final boolean isRetained() {
        return this.retained;
    }
}
