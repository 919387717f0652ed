/*
 * Builds the share request for a completed sport session, marked completed with the link
 * "activity". The summary constructor also reads the metric setting from the DradatroViewModel
 * singleton and either copies the session's figures into the request or, when the session has a
 * positive server id, sends just that id.
 */
package com.dradatro.android.sharing.events;

import com.dradatro.android.common.sharing.request.ShareRequest;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.sharing.ShareType;

public final class SportSessionCompletedShare extends ShareRequest {
    public SportSessionCompletedShare() {
        super("SportSession.completed", ShareType.SPORT_SESSION, false);

        setLink("activity");
        markCompleted(true);
        disableStatistics(false);
    }

    public SportSessionCompletedShare(SessionSummary summary) {
        super("SportSession.completed", ShareType.SPORT_SESSION, false);

        setLink("activity");
        markCompleted(true);
        disableStatistics(false);

        // The unit setting is read once here and goes into the request on both paths below.
        final Boolean isMetricUnitsActive = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

        // A server id of zero or below selects the inline figures; any positive id sends only the
        // id and the unit setting.
        if (summary.getServerSessionId() <= 0) {
            // send inline data
            final int duration = (int) summary.getDuration();
            final int pauseDuration = (int) summary.getPause();
            final int distance = (int) summary.getDistance();
            final int elevationUp = (int) summary.getElevationGain();
            final int elevationDown = (int) summary.getElevationLoss();
            final int sportTypeId = summary.getSportType();
            final long startTime = summary.getStartTime();
            final long endTime = summary.getEndTime();
            final float maxSpeed = summary.getMaxSpeed();
            final int calories = summary.getCalories();

            setSportTypeId(sportTypeId);
            setMetric(isMetricUnitsActive);
            setStartTime(startTime);
            setEndTime(endTime);
            setDuration(duration);
            setPause(pauseDuration);
            setMaxSpeed(maxSpeed);
            setDistance(distance);
            setCalories(calories);
            setElevationGain(elevationUp);
            setElevationLoss(elevationDown);
        } else {
            // send sessionId
            setSportSessionId(summary.getServerSessionId());
            setMetric(isMetricUnitsActive);
        }
    }

    /**
     * Whether the user who finished the session is logged in.
     */
    public final void setUserLoggedIn(boolean userLoggedIn) {
        // Stored in the request's parameters under the key "userLoggedIn" as a Boolean object.
        getParameters().put("userLoggedIn", Boolean.valueOf(userLoggedIn));
    }
}
