/*
 * Wraps a Google Fit Session with its active duration and a user flag for import. The getters read
 * straight from the session and convert start and end times to milliseconds. compareTo orders by
 * start time descending, so sorting a list puts the newest session first.
 */
package com.dradatro.android.data;

import com.google.android.gms.fitness.data.Session;

import java.util.concurrent.TimeUnit;

/**
 * A session read from Google Fit, offered for import. Sorted newest first.
 */
public class GoogleFitData implements Comparable<GoogleFitData> {
    private final Session session;
    private final long duration;
    /**
     * Starts false, so no session is marked for import until setImport(true) is called.
     */
    private boolean shouldImport;

    public GoogleFitData(Session session, long duration) {
        this.session = session;
        this.duration = duration;
    }

    public String getGoogleFitSessionIdentifier() {
        return session.getIdentifier();
    }

    public String getActivity() {
        return session.getActivity();
    }

    public long getStartTimeMillis() {
        return session.getStartTime(TimeUnit.MILLISECONDS);
    }

    public long getEndTimeMillis() {
        return session.getEndTime(TimeUnit.MILLISECONDS);
    }

    /**
     * Active time in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public boolean shouldImport() {
        return shouldImport;
    }

    public void setImport(boolean shouldImport) {
        this.shouldImport = shouldImport;
    }

    @Override
    public int compareTo(GoogleFitData other) {
        long a = getStartTimeMillis();
        long b = other.getStartTimeMillis();
        // The comparison is reversed: a start of 1000 against 2000 returns 1, so the earlier
        // session sorts after the later one.
        return a < b ? 1 : (a == b ? 0 : -1);
    }
}
