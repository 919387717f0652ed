package com.dradatro.android.util.kml.data;

/**
 * The time of one track point, as an ISO 8601 text.
 */
public class When {
    public String when;

    public When(String when) {
        this.when = when;
    }
}
