/*
 * A fixed projection for the history list that reads a subset of session columns, renames _ID to
 * the lowercase _id that Android's CursorAdapter requires, and renames two availability flags to
 * hasHeartrate and hasCadence.
 */
package com.dradatro.android.contentProvider.session;

/**
 * Columns of a session row in the history list.
 */
public final class SessionColumns {

    private SessionColumns() {
    }

    public static final String[] PROJECTION = new String[]{
            "_ID AS _id", "serverSessionId", "sportType", "distance", "runtime", "calories", "startTime", "endTime",
            "weatherId", "workoutType", "workoutSubType", "routeId", "numberOfGeoTaggedPhotos", "isGoogleFitSession",
            "isGradientZonesAvailable", "isHrAvailable AS hasHeartrate", "isCadenceAvailable AS hasCadence", "tracesLoaded"};
}
