/*
 * Races the user against a recorded earlier session. init loads that session's totals and cuts its
 * GPS track into splits. Each session time tick then advances through the splits and interpolates
 * where the recorded runner would be at the current duration. Comparing that with the user's
 * distance fires lead-change, position, catch-up and milestone events. The run ends as FINISHED or
 * FAILED once either recorded total is reached, and the state is published as a sticky event.
 */
package com.dradatro.android.goals;

import android.content.Context;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.DistanceTimeGoalStateChangedEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.voiceFeedback.GhostRunEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutGoalCompletionChangedEvent;
import com.dradatro.android.util.BaseSplitCalculator;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the calculation for "Ghost Run" challenge.
 */
public final class GhostRunGoal extends GoalTracker {
    private float targetDistance;
    private long targetDuration;
    private long currentDuration;
    private ArrayList<Split> splits;
    private Split currentSplit;
    /**
     * Only RUNNING, FINISHED and FAILED are used; once not RUNNING, ticks skip the ghost
     * comparison.
     */
    DistanceTimeGoal.GoalState state;
    private float currentDistance;
    private float ghostProgress;
    private float distanceDifference;
    private float distanceRemaining;
    private long timeRemaining;
    /**
     * Starts at 0 so the first position or catch-up event is not held back by the 10000 ms gap.
     */
    private long lastEventTime = 0L;
    private float lastReportedDifference;
    private int goalMilestone = 0;
    private float maxDistanceDifference;
    /**
     * Null until the first lead change, so the first time the gap passes 20 either way always
     * fires an event.
     */
    private Boolean ahead = null;

    public GhostRunGoal(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Get older distance and time data from database
        int ghostRunSessionId = sessionViewModel.ghostRunSessionId.get();
        Object[] ghostRunPrevSessionData = SessionDatabase.getInstance(context).getDistanceAndDuration(ghostRunSessionId);
        // Without the recorded data both targets stay 0, so the first tick meets currentDuration
        // >= targetDuration and the run ends FAILED.
        if (ghostRunPrevSessionData != null) {
            // Element 0 must be a Double and element 1 a Long; other types throw
            // ClassCastException.
            targetDistance = ((Double)ghostRunPrevSessionData[0]).floatValue();
            targetDuration = (Long)ghostRunPrevSessionData[1];
            distanceRemaining = targetDistance;
            timeRemaining = targetDuration;
        }

        List<SessionGpsData> gpsData = SessionDatabase.getInstance(context).getGpsData(ghostRunSessionId);
        SplitTableViewModel splitTableModel = new SplitTableViewModel(false);
        BaseSplitCalculator.calculateSplitsWithOptions(splitTableModel, gpsData, 50.0F, 0.0F, null, null, null, null, sessionViewModel.sportType.get(), true);
        List<SplitItem> splitItemList = splitTableModel.itemsDistance;

        this.subType = WorkoutType.SubType.GhostRun;
        // Each split runs from the previous item's overall values to this item's, and the first
        // starts from 0. Items at (60000, 200) and (125000, 400) give splits 0–60000/0–200 and
        // 60000–125000/200–400.
        this.splits = new ArrayList<Split>(splitItemList.size());
        long lastEndDuration = 0;
        int lastEndDistance = 0;
        for (SplitItem splitItem : splitItemList) {
            splits.add(new Split(lastEndDuration, splitItem.overallDuration, lastEndDistance, splitItem.getOverallDistance()));
            lastEndDuration = splitItem.overallDuration;
            lastEndDistance = splitItem.overallDistance;
        }

        state = DistanceTimeGoal.GoalState.RUNNING;
        postGoalState();
    }

    @Override
    public void onSessionTimeChanged(SessionTimeEvent event) {
        super.onSessionTimeChanged(event);

        if (state == DistanceTimeGoal.GoalState.RUNNING) {
            currentDistance = sessionViewModel.distance.get();
            currentDuration = sessionViewModel.duration.get();

            if (currentSplit == null && !splits.isEmpty()) {
                // Splits are removed as they are used and never restored, so a later tick with a
                // smaller duration cannot move back.
                currentSplit = splits.remove(0);
            }

            // Skips every split whose end the duration has already passed; null means the recorded
            // track has no split left.
            while (currentSplit != null && currentDuration > currentSplit.endDuration) {
                if (!splits.isEmpty()) {
                    currentSplit = splits.remove(0);
                } else {
                    currentSplit = null;
                }
            }

            if ((currentDuration >= targetDuration) || (currentDistance >= targetDistance)) {
                LogFacade.debug("GhostRunGoalManager", "Finished in " + WorkoutResourceMapper.formatDistance(currentDistance)
                        + " and " + WorkoutResourceMapper.formatDuration(currentDuration) + distanceDifference + "m");

                // FINISHED needs a distance strictly above the target before the target duration.
                // Reaching the duration first, or only equalling the distance, counts as FAILED.
                // For example, 5001 at 1700000 against 5000/1800000 finishes with a time
                // difference of -100000.
                if ((currentDuration < targetDuration) && (currentDistance > targetDistance)) {
                    state = DistanceTimeGoal.GoalState.FINISHED;
                    WorkoutGoalCompletionChangedEvent e = createCompletionEvent(4);
                    // Replaces the 0 set by createCompletionEvent.
                    e.setTimeDifference((int)(currentDuration - targetDuration));
                    EventManager.getInstance().fireAsync(e);
                } else {
                    state = DistanceTimeGoal.GoalState.FAILED;
                    EventManager.getInstance().fireAsync(GhostRunEvent.createOponentFinishedEvent());
                }

                postGoalState();

            } else {
                float diff = 0;
                if (currentSplit == null) {
                    // Past the last split, the recorded runner is placed at its full distance.
                    diff = targetDistance;
                } else {
                    // Linear interpolation inside the split: duration 92500 in 60000–125000 is 0.5
                    // of the way, so the recorded runner is at 200 + 0.5 * 200 = 300.
                    float currentPercentage = (currentDuration - currentSplit.startDuration) / (float)currentSplit.durationSpan;
                    diff = currentSplit.startDistance + (currentPercentage * (float)currentSplit.distanceSpan);
                }

                ghostProgress = diff / targetDistance;
                // Positive when the user is ahead of the recorded runner.
                distanceDifference = currentDistance - diff;
                distanceRemaining = targetDistance - currentDistance;
                timeRemaining = targetDuration - currentDuration;

                // The 20 band keeps small swings from re-firing: a lead flip is only announced
                // once the gap passes +20 or -20 in the other direction.
                if (distanceDifference > 20.0F && (this.ahead == null || !this.ahead)) {
                    this.ahead = true;
                    EventManager.getInstance().fireAsync(GhostRunEvent.createTakeOverEvent(true));
                } else if (distanceDifference < -20.0F && (this.ahead == null || this.ahead)) {
                    this.ahead = false;
                    EventManager.getInstance().fireAsync(GhostRunEvent.createTakeOverEvent(false));
                }

                float distanceDif = distanceDifference - this.lastReportedDifference;
                LogFacade.debug("GhostRunGoalManager", "distanceSinceLastDiff: " + distanceDif + " distanceDif: " + distanceDifference);

                // At most one position update per 10000 ms of wall-clock time, and none while the
                // gap is over 500.
                if (lastEventTime + 10000L <= System.currentTimeMillis() && !(Math.abs(distanceDifference) > 500.0F)) {
                    // This is the change needed since the last report: 100 for gaps over 150, else
                    // 50. A gap of -180 after a reported -60 is a change of -120, past -100, so
                    // the (false, true) update fires.
                    float delta = Math.abs(distanceDifference) > 150.0F ? 100.0F : 50.0F;

                    // The first flag is whether the user is ahead, the second whether the
                    // difference fell since the last report.
                    if (!(distanceDifference > 0.0F)) {
                        if (distanceDif > delta) {
                            EventManager.getInstance().fireAsync(GhostRunEvent.createOpponentPositionUpdateEvent(false, false));
                            lastEventTime = System.currentTimeMillis();
                            // Only updated when an event fires, so small drifts add up until they
                            // pass delta.
                            lastReportedDifference = distanceDifference;
                        } else if (distanceDif < -delta) {
                            EventManager.getInstance().fireAsync(GhostRunEvent.createOpponentPositionUpdateEvent(false, true));
                            lastEventTime = System.currentTimeMillis();
                            lastReportedDifference = distanceDifference;
                        }
                    } else {
                        if (distanceDif > delta) {
                            EventManager.getInstance().fireAsync(GhostRunEvent.createOpponentPositionUpdateEvent(true, false));
                            lastEventTime = System.currentTimeMillis();
                            lastReportedDifference = distanceDifference;
                        } else if (distanceDif < -delta) {
                            EventManager.getInstance().fireAsync(GhostRunEvent.createOpponentPositionUpdateEvent(true, true));
                            lastEventTime = System.currentTimeMillis();
                            lastReportedDifference = distanceDifference;
                        }
                    }
                }

                postGoalState();

                float tempDiff = distanceDifference;

                // Shares lastEventTime with the position updates, so a position event also holds
                // back catch-up events for 10000 ms.
                if (lastEventTime + 10000L <= System.currentTimeMillis()) {
                    // Records the largest lead so far. The catch-up rules are checked only when
                    // the lead is not a new maximum: under 50 after a peak above 200, or under 200
                    // after a peak above 500. A peak of 250 followed by 40 fires and resets the
                    // peak to 40.
                    if (tempDiff > this.maxDistanceDifference) {
                        this.maxDistanceDifference = tempDiff;
                    } else if (tempDiff < 50.0F && this.maxDistanceDifference > 200.0F) {
                        EventManager.getInstance().fireAsync(GhostRunEvent.createOponentCatchesUpEvent(true));
                        lastEventTime = System.currentTimeMillis();
                        this.maxDistanceDifference = tempDiff;
                    } else if (tempDiff < 200.0F && this.maxDistanceDifference > 500.0F) {
                        EventManager.getInstance().fireAsync(GhostRunEvent.createOponentCatchesUpEvent(true));
                        lastEventTime = System.currentTimeMillis();
                        this.maxDistanceDifference = tempDiff;
                    }
                }

                float userDistance = currentDistance;
                // The else-if chain allows one milestone per tick. With target 4000, reaching 3800
                // while 150 ahead at milestone 1 sets milestone 3, after which milestone 2 can no
                // longer fire.
                if (userDistance > (targetDistance / 2.0F) && this.goalMilestone <= 0) {
                    this.goalMilestone = 1;

                    EventManager.getInstance().fireAsync(GhostRunEvent.createGoalCompletionEvent(this.goalMilestone));
                } else if (userDistance + 250.0F > targetDistance && this.distanceDifference > 100.0F && this.goalMilestone < 3) {
                    this.goalMilestone = 3;

                    EventManager.getInstance().fireAsync(GhostRunEvent.createGoalCompletionEvent(this.goalMilestone));
                } else if (userDistance > (3.0F * targetDistance / 4.0F) && this.goalMilestone < 2) {
                    this.goalMilestone = 2;

                    EventManager.getInstance().fireAsync(GhostRunEvent.createGoalCompletionEvent(this.goalMilestone));
                }
            }
        }
    }

    @Override
    protected WorkoutGoalCompletionChangedEvent createCompletionEvent(int type) {
        WorkoutGoalCompletionChangedEvent e = super.createCompletionEvent(type);
        e.setSubType(WorkoutType.SubType.distanceTime);
        // Completions carry no pace difference by default; the finishing path sets its own.
        e.setTimeDifference(0);
        return e;
    }

    @Override
    protected void postGoalState() {
        DistanceTimeGoalStateChangedEvent event;
        if (this.state == DistanceTimeGoal.GoalState.RUNNING) {
            event = new DistanceTimeGoalStateChangedEvent(this.distanceRemaining, targetDistance, this.ghostProgress, timeRemaining, this.state, targetDuration);
        } else {
            // After the end, remaining distance is 0 and progress is 1, and the elapsed duration
            // goes in the remaining-time slot.
            event = new DistanceTimeGoalStateChangedEvent(0.0F, targetDistance, 1.0F, currentDuration, this.state, targetDuration);
        }

        EventBus.getDefault().postSticky(event);
    }

    /**
     * One interval of the recorded track; the spans are precomputed for the interpolation in
     * onSessionTimeChanged.
     */
    final class Split {
        long startDuration;
        long endDuration;
        int startDistance;
        int endDistance;
        private final long durationSpan;
        private final int distanceSpan;

        public Split(long startDuration, long endDuration, int startDistance, int endDistance) {
            this.startDuration = startDuration;
            this.endDuration = endDuration;
            this.startDistance = startDistance;
            this.endDistance = endDistance;
            this.durationSpan = endDuration - startDuration;
            this.distanceSpan = endDistance - startDistance;
        }
    }
}
