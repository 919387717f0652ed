/*
 * Builds the share request for a bought training plan, keyed "TrainingPlan.bought" with type
 * TRAINING_PLAN, carrying the scheduled training plan id.
 */
package com.dradatro.android.sharing.events;

import com.dradatro.android.common.sharing.request.ShareRequest;
import com.dradatro.android.webservice.sharing.ShareType;

public final class TrainingPlanBoughtShare extends ShareRequest {
    public TrainingPlanBoughtShare(int scheduledTrainingPlanId) {
        super("TrainingPlan.bought", ShareType.TRAINING_PLAN, false);

        setScheduledTrainingPlanId(scheduledTrainingPlanId);
    }
}
