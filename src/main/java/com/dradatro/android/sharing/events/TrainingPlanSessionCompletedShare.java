/*
 * Builds the TRAINING_PLAN share request for a completed training plan session, keyed
 * "TrainingPlan.Session.completed" and carrying both the sport session id and the scheduled
 * training activity id.
 */
package com.dradatro.android.sharing.events;

import com.dradatro.android.common.sharing.request.ShareRequest;
import com.dradatro.android.webservice.sharing.ShareType;

public final class TrainingPlanSessionCompletedShare extends ShareRequest {
    public TrainingPlanSessionCompletedShare(int scheduledTrainingActivityId, int sportSessionId) {
        super("TrainingPlan.Session.completed", ShareType.TRAINING_PLAN, false);

        setSportSessionId(sportSessionId);
        setScheduledTrainingActivityId(scheduledTrainingActivityId);
    }
}
