package com.dradatro.android.contentProvider;

/**
 * Column lists of session rows.
 */
public final class SessionColumns {

    private SessionColumns() {
    }

    /**
     * The columns of a session list row.
     */
    public static final class ListProjection {
        public static final String[] COLUMNS = com.dradatro.android.contentProvider.session.SessionColumns.PROJECTION;

        private ListProjection() {
        }
    }
}
