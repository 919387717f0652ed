/*
 * Runs an interval workout on each session-time tick. It advances through the workout's interval
 * list whenever the current interval's target distance or duration is passed, repeats the list as
 * configured, and finishes after a cooldown interval or the last repeat. startInterval turns the
 * current session totals into absolute targets and picks the phase state from the interval's
 * intensity. scheduleEvents then fills pendingEvents with voice-feedback events whose thresholds
 * are absolute session values, and onSessionTimeChanged fires them from the head of that list.
 * Progress and remaining amount reach subscribers through a reused sticky
 * IntervalProgressChangedEvent. The base class's quarter handling is switched off by no-op
 * overrides.
 */
package com.dradatro.android.goals;

import android.content.Context;
import android.util.Log;

import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.events.bolt.IntervalProgressChangedEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutIntervalCompletionChangedEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutIntervalCountdownEvent;
import com.dradatro.android.events.voiceFeedback.WorkoutIntervalStartedEvent;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.common.util.events.EventManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IntervalTracker extends PaceGoal {
    public long intervalOffset;

    public double targetPace;

    public boolean finished;
    /**
     * Absolute session distance at which the current distance-based interval ends: the distance
     * when it started plus the interval value.
     */
    public double targetDistance;
    /**
     * Absolute session duration at which the current time-based interval ends, computed the same
     * way from duration.
     */
    public long targetDuration;
    public Workout workout;
    /**
     * Full passes through the interval list, compared with workout.repeatCount to decide when the
     * workout ends.
     */
    public int repeatsDone;
    public int intervalIndex;
    public int pendingIntervalId = -1;
    /**
     * Phase of the current interval, chosen from its intensity in startInterval; null right after
     * reset.
     */
    public IntervalState state;
    /**
     * Field initializers run after the super constructor returns, so this field is still null
     * during any call made from a superclass constructor.
     */
    protected final CurrentSessionViewModel sessionViewModel2 = DradatroViewModel.getInstance().getCurrentSessionViewModel();
    /**
     * Only the head of this list is tested on each tick, so entries fire in list order, at most
     * one per tick.
     */
    private final List<PendingEvent> pendingEvents = new ArrayList<PendingEvent>();
    private IntervalProgressChangedEvent progressEvent;

    public IntervalTracker(Context context) {
        super(context, 0, 20, 0, 60000, false, false);
        // Cleared after the super constructor has finished, so GoalTracker's first postGoalState
        // has already been posted by then.
        this.subType = null;

        workout = sessionViewModel2.workout.get();

        // Not resumed and without speech: sets the first interval's targets and state but fires no
        // started event.
        startInterval(false, false);
        updateIntervalProgress(intervalIndex, 0);
    }

    @Override
    public void onSessionStarted(SessionStartedEvent event) {
        Log.d("WorkoutManager", "onSessionStarted");

        // reset drops the previous workout and counters; pendingEvents stay until scheduleEvents
        // clears them below.
        reset();

        workout = sessionViewModel2.workout.get();

        // reset has just set intervalIndex to 0, so resumed is false here and the targets come
        // from the current session totals.
        startInterval(intervalIndex > 0, true);
        updateIntervalProgress(intervalIndex, 0);
        scheduleEvents();
    }

    @Override
    public void onSessionCompleted(SessionCompletedEvent sessionCompletedEvent) {
        // Posts 100 before reset clears workout, because updateIntervalProgress does nothing once
        // workout is null.
        updateIntervalProgress(intervalIndex, 100);
        reset();
    }

    @Override
    public final void onPauseStateChanged(boolean sessionPaused) {
        // Pause changes are only logged; sessionRunning in the base class is not updated here, and
        // final keeps subclasses from changing that.
        Log.d("WorkoutManager", "sessionPaused");
    }

    @Override
    public final void onAutoPauseStateChanged(boolean paused) {
        Log.d("WorkoutManager", "sessionResumed");
    }

    @Override
    public void onSessionTimeChanged(SessionTimeEvent sessionTimeEvent) {
        if (workout != null && state != IntervalState.DONE) {
            if (state != IntervalState.DONE && workout != null && intervalIndex >= 0) {
                // done starts as true, so an interval type other than 1 or 2 counts as finished on
                // the first tick.
                boolean done = true;
                switch (currentIntervalType()) {
                    case 1:
                        // distance based
                        done = targetDistance < sessionViewModel2.distance.get();
                        break;

                    case 2:
                        // time based
                        done = targetDuration < sessionViewModel2.duration.get();
                        break;
                }
                if (done) {
                    // go to next interval
                    if (state == IntervalState.WARMUP) {
                        state = IntervalState.IN_PROGRESS;
                    }
                    if (state == IntervalState.COOLDOWN) {
                        // finish workout
                        finishIntervalWorkout();
                    } else {
                        intervalIndex++;
                        if (intervalIndex >= workout.intervals.size()) {
                            // start over again
                            intervalIndex = 0;
                            repeatsDone++;
                            // A repeatCount of -1 means no limit. Otherwise the list runs
                            // repeatCount + 1 times: with repeatCount 2, repeatsDone reaches 3
                            // after the third pass and the workout finishes.
                            if (workout.repeatCount != -1 && repeatsDone > workout.repeatCount) {
                                finishIntervalWorkout();
                            } else {
                                // Order matters, because scheduleEvents and updateIntervalProgress
                                // read the state and targets that startInterval sets.
                                startInterval(false, true);
                                scheduleEvents();
                                updateIntervalProgress(intervalIndex, 0);
                            }
                        } else {
                            startInterval(false, true);
                            scheduleEvents();
                            updateIntervalProgress(intervalIndex, 0);
                        }
                    }
                } else {
                    // check if we need to fire events
                    if (!pendingEvents.isEmpty()) {
                        // A later entry whose threshold has already passed fires on a following
                        // tick, once the entries ahead of it are removed.
                        PendingEvent pendingEvent = pendingEvents.get(0);

                        boolean shouldFire = false;
                        // Type 2 compares session duration; any other type compares session
                        // distance.
                        if (pendingEvent.thresholdType == 2) {
                            shouldFire = sessionViewModel2.duration.get() >= pendingEvent.durationThreshold;
                        } else {
                            shouldFire = sessionViewModel2.distance.get() >= pendingEvent.distanceThreshold;
                        }
                        if (shouldFire) {
                            // A named event is wrapped in a SessionDataEvent. An entry with
                            // neither a name nor an event, like the one queued for cooldown, is
                            // removed without firing anything.
                            if (pendingEvent.eventName != null) {
                                EventManager.getInstance().fireAsync(new SessionDataEvent(pendingEvent.eventName));
                            } else if (pendingEvent.event != null) {
                                EventManager.getInstance().fireAsync(pendingEvent.event);
                            }
                            pendingEvents.remove(pendingEvent);
                        }
                    }

                    // show progress
                    final WorkoutInterval interval = currentInterval();
                    // Fraction of the interval done: with value 400 and targetDistance 1400 the
                    // interval started at 1000, so distance 1100 gives 0.25. Time-based intervals
                    // use targetDuration the same way.
                    if (interval.base == 1) {
                        final double intervalStart = targetDistance - interval.value;
                        final float progress = (float) (sessionViewModel2.distance.get() - intervalStart) / interval.value;
                        updateIntervalProgress(intervalIndex, progress);
                    } else {
                        final double intervalStart = targetDuration - interval.value;
                        final float progress = (float) (sessionViewModel2.duration.get() - intervalStart) / interval.value;
                        updateIntervalProgress(intervalIndex, progress);
                    }
                }
            }

            // The PaceGoal update runs only while a workout is loaded and the state is not DONE.
            super.onSessionTimeChanged(sessionTimeEvent);
        }
    }

    private void scheduleEvents() {
        // Discards any events left over from the previous interval.
        pendingEvents.clear();

        switch (state) {
            case WARMUP:
                // warmup
                WorkoutInterval currentInterval = currentInterval();
                long value = currentInterval.value;
                // Duration threshold, the default type, at half the warmup value, followed by
                // countdowns 3, 2 and 1 seconds before that value.
                PendingEvent event = new PendingEvent("warmupHalf", value / 2);
                pendingEvents.add(event);
                addCountdownEvents(value);
                break;

            case COOLDOWN:
                // cooldown
                PendingEvent cooldownEvent = new PendingEvent();
                pendingEvents.add(cooldownEvent);
                break;

            case IN_PROGRESS:
                // workout phase
                WorkoutInterval interval = currentInterval();
                // Only intervals whose type is 1 get announcements; for other types the list stays
                // empty.
                if (interval.type == 1) {
                    if (interval.isShortWorkOutInterval()) {
                        assembleShortWorkoutEvents(interval);
                    } else {
                        assembleLongWorkoutEvents(interval);
                    }
                }
                break;

            case DONE:
                clearEvents();
                break;
        }
    }

    /**
     * Each entry uses the default duration threshold type: a value of 60000 gives entries at
     * 57000, 58000 and 59000.
     */
    private void addCountdownEvents(float value) {
        PendingEvent e2 = new PendingEvent(
                (long) (value - 3000),
                new WorkoutIntervalCountdownEvent(3000, true)
        );
        pendingEvents.add(e2);

        PendingEvent e3 = new PendingEvent(
                (long) (value - 2000),
                new WorkoutIntervalCountdownEvent(2000, true)
        );
        pendingEvents.add(e3);

        PendingEvent e4 = new PendingEvent(
                (long) (value - 1000),
                new WorkoutIntervalCountdownEvent(1000, true)
        );
        pendingEvents.add(e4);
    }

    public void assembleShortWorkoutEvents(WorkoutInterval interval) {

        // Intensities without a case, such as 3 and 4, add no events.
        switch (interval.intensity) {
            case 0:
            case 5:
            case 8:
                createWorkoutEventsForShortRecoveryIntervalWorkouts(interval);
                break;
            case 1:
            case 9:
                createWorkoutEventsForShortSlowIntervalWorkouts(interval);
                break;
            case 2:
                createWorkoutEventsForShortFastIntervalWorkouts(interval);
                break;
            case 6:
            case 10:
                createWorkoutEventsForShortRaceDistanceIntervalWorkouts(interval);
                break;
            case 7:
                createWorkoutEventsForShortRaceDurationIntervalWorkouts(interval);
                break;
        }
    }

    public void createWorkoutEventsForShortSlowIntervalWorkouts(WorkoutInterval interval) {

        // Base 1 uses completion marks at fractions of the distance; base 2 uses time countdowns
        // at 60, 20 and 10 seconds before the end.
        switch (interval.base) {
            case 1:
                // distance based
                addCompletionEvents(currentInterval(), (float) targetDistance);
                break;
            case 2:
                // time based
                final int[] timeOffsets = new int[]{60, 20, 10}; // times in seconds in which player gets the last few events
                final WorkoutInterval workoutInterval = currentInterval();
                addTimedCountdownEvents(workoutInterval, targetDuration, timeOffsets, false);
                break;
        }
    }

    public void createWorkoutEventsForShortRecoveryIntervalWorkouts(WorkoutInterval interval) {
        switch (interval.base) {
            case 1:
                // distance based
                addCompletionEvents(currentInterval(), (float) targetDistance);
                break;
            case 2:
                // time based
                final int[] timeOffsets = new int[]{60, 20, 10}; // in seconds
                final WorkoutInterval workoutInterval = currentInterval();
                // Uses the same offsets as the slow case, but true makes the countdown event say
                // the intensity.
                addTimedCountdownEvents(workoutInterval, targetDuration, timeOffsets, true);
                break;
        }
    }

    private void addCompletionEvents(WorkoutInterval workoutInterval, float offset) {

        // interval is the interval's length, and offset is the absolute distance at which it ends.
        float interval = workoutInterval == null ? offset : workoutInterval.value;

        // Ultra-short intervals get only the half mark.
        final boolean ultraShortWorkoutInterval = workoutInterval.isUltraShortWorkoutInterval();

        if (!ultraShortWorkoutInterval) {
            // 3/4 remaining
            PendingEvent event = new PendingEvent();
            event.thresholdType = 1;
            // With targetDistance 1400 and value 400, the marks sit at 1100, 1200 and 1300 and
            // report 300, 200 and 100 remaining.
            event.distanceThreshold = offset - 0.75f * interval;
            event.event = new WorkoutIntervalCompletionChangedEvent(
                    Integer.valueOf(1), 1, 1, 0, 0.75f * interval
            );
            pendingEvents.add(event);
        }

        // 1/2 remaining
        PendingEvent event2 = new PendingEvent();
        event2.thresholdType = 1;
        event2.distanceThreshold = offset - 0.5f * interval;
        event2.event = new WorkoutIntervalCompletionChangedEvent(
                Integer.valueOf(1), 2, 1, 0, 0.5f * interval
        );
        pendingEvents.add(event2);

        if (!ultraShortWorkoutInterval) {
            // 1/4 remaining
            PendingEvent event3 = new PendingEvent();
            event3.thresholdType = 1;
            event3.distanceThreshold = offset - 0.25f * interval;
            event3.event = new WorkoutIntervalCompletionChangedEvent(
                    Integer.valueOf(1), 3, 1, 0, 0.25f * interval
            );
            pendingEvents.add(event3);
        }
    }

    /**
     * intervalValue is the absolute end duration (callers pass targetDuration), so each threshold
     * is an absolute session duration.
     */
    private void addTimedCountdownEvents(WorkoutInterval workoutInterval, float intervalValue, int[] timeOffsets, boolean isRecovery) {

        for (int timeOffset : timeOffsets) {
            timeOffset *= 1000;
            final float threshold = intervalValue - timeOffset;
            // as long as there are more then the appropriate number of seconds left in the workout/interval, queue this event
            // an offset equal to the interval's length is skipped
            if (timeOffset == workoutInterval.value || (threshold < sessionViewModel2.duration.get())) {
                continue;
            }
            PendingEvent event = new PendingEvent();
            // The callers reach this method from their base-2 branch, so these entries compare
            // duration.
            event.thresholdType = workoutInterval.base;
            event.durationThreshold = (long) threshold;
            WorkoutIntervalCountdownEvent countdownEvent = new WorkoutIntervalCountdownEvent(timeOffset, false);
            countdownEvent.setIntensity(workoutInterval.intensity);
            countdownEvent.setSayIntensity(isRecovery);
            // Intensities 5 and 8 are flagged as recovery.
            countdownEvent.setRecovery(workoutInterval.intensity == 5
                    || workoutInterval.intensity == 8);
            event.event = countdownEvent;
            pendingEvents.add(event);
        }

        // Final 3-2-1 countdown after the offsets, at 197000, 198000 and 199000 in the example
        // above.
        addCountdownEvents(intervalValue);
    }

    public void createWorkoutEventsForShortRaceDurationIntervalWorkouts(WorkoutInterval interval) {
        // Reads currentInterval rather than the argument. The thresholds are always duration
        // based, whatever the interval's base.
        WorkoutInterval workoutInterval = currentInterval();

        float defaultInterval = (float) targetDuration;
        float intervalValue = workoutInterval == null ? defaultInterval : workoutInterval.value;

        final boolean ultraShortWorkoutInterval = workoutInterval.isUltraShortWorkoutInterval();

        if (!ultraShortWorkoutInterval) {
            PendingEvent event1 = new PendingEvent();
            event1.thresholdType = 2;
            // targetDuration 200000 and value 60000 give thresholds of 155000, 170000 and 185000.
            event1.durationThreshold = (long) (defaultInterval - intervalValue * 0.75);
            event1.event = new WorkoutIntervalCompletionChangedEvent(
                    Integer.valueOf(1), 1, 2, (int) event1.durationThreshold, 0f
            );
            pendingEvents.add(event1);
        }

        PendingEvent event2 = new PendingEvent();
        event2.thresholdType = 2;
        event2.durationThreshold = (long) (defaultInterval - intervalValue * 0.5);
        event2.event = new WorkoutIntervalCompletionChangedEvent(
                Integer.valueOf(1), 2, 2, (int) event2.durationThreshold, 0f
        );
        pendingEvents.add(event2);

        if (!ultraShortWorkoutInterval) {
            PendingEvent event3 = new PendingEvent();
            event3.thresholdType = 2;
            event3.durationThreshold = (long) (defaultInterval - intervalValue * 0.25);
            event3.event = new WorkoutIntervalCompletionChangedEvent(
                    Integer.valueOf(1), 3, 2, (int) event3.durationThreshold, 0f
            );
            pendingEvents.add(event3);
        }
    }

    public void createWorkoutEventsForShortFastIntervalWorkouts(WorkoutInterval interval) {

        switch (interval.base) {
            case 1:
                // distance based
                addCompletionEvents(currentInterval(), (float) targetDistance);
                break;
            case 2:
                // time based
                int[] timeOffsets = new int[]{30, 20, 10}; // times in seconds in which player gets the last few events
                // Offsets of 30, 20 and 10 seconds, so fast intervals start their countdown later
                // than slow or recovery ones.
                addTimedCountdownEvents(currentInterval(), targetDuration, timeOffsets, false);
                break;
        }
    }

    public void assembleLongWorkoutEvents(WorkoutInterval interval) {
        // create completion events
        for (int i = 0; i < IntervalConstants.completionFractions.length; i++) {
            float fraction = IntervalConstants.completionFractions[i];
            int id = IntervalConstants.completionIds[i];
            // threshold is the amount left at that fraction: value 1000 gives 750, 500 and 250,
            // and with targetDistance 3000 the marks fire at 2250, 2500 and 2750.
            float threshold = interval.value * (1f - fraction);
            PendingEvent event = new PendingEvent();
            event.thresholdType = interval.base;
            if (interval.base == 2) {
                event.durationThreshold = (int) (targetDuration - threshold);
            } else {
                event.distanceThreshold = (float) (targetDistance - threshold);
            }
            event.event = new WorkoutIntervalCompletionChangedEvent(Integer.valueOf(1), id, interval.base, (int) threshold, threshold);
            pendingEvents.add(event);
        }

        // create countdown events
        if (interval.base == 2) {
            // The countdown is added only for time-based intervals.
            addCountdownEvents((float) targetDuration);
        }
    }

    public void createWorkoutEventsForShortRaceDistanceIntervalWorkouts(WorkoutInterval interval) {
        // Used for intensities 6 and 10, whatever the interval's base.
        addCompletionEvents(currentInterval(), (float) (targetDistance));
    }

    private void finishIntervalWorkout() {
        Log.d("WorkoutManager", "onIntervalWorkoutDone");
        clearEvents();
        // DONE is set before the progress update so that the event's finished flag turns on;
        // onSessionTimeChanged does nothing from here on.
        state = IntervalState.DONE;
        updateIntervalProgress(intervalIndex, 100);
        EventManager.getInstance().fireAsync(new SessionDataEvent("intervalWorkoutDone"));
        // A second update points at the last interval with a progress of 1.
        updateIntervalProgress(workout.intervals.size() - 1, 1);
    }

    private void updateIntervalProgress(int currentIntervalId, float progress) {
        if (workout == null) {
            return;
        }

        // setProgress is overridden below as a no-op, so this call changes no progress and fires
        // no quarter events.
        setProgress((int) progress);

        // Created once per session with the workout's interval list and then reused; reset()
        // drops it. Once the finished flag below is set, it stays set on this object.
        if (progressEvent == null) {
            progressEvent = new IntervalProgressChangedEvent(workout.intervals);
        }

        progressEvent.setCurrentIntervalId(currentIntervalId);
        progressEvent.setProgress(progress);
        // Once set, finished stays true for this event object.
        progressEvent.setFinished(progressEvent.isFinished() || state == IntervalState.DONE);
        final int type = currentIntervalType();
        progressEvent.setCurrentIntervalType(type);
        final WorkoutInterval interval = currentInterval();
        final int intensity = interval.intensity;
        progressEvent.setIntensity(intensity);

        // The zone borders for the interval's intensity become the start and end values when
        // present.
        final float[] startEnd = getZoneBorders(currentInterval());
        if (startEnd != null) {
            progressEvent.setCurrentStartValue(startEnd[0]);
            progressEvent.setCurrentEndValue(startEnd[1]);
        }

        switch (type) {
            case 1:
                // Remaining is padded by 1 for distance or 1000 for time, then clamped to
                // 0..interval value: targetDuration 200000 and duration 185500 give 15500, which a
                // value of 60000 leaves unchanged.
                double remainingDistance = targetDistance - sessionViewModel2.distance.get() + 1;
                progressEvent.setRemaining(Math.min(Math.max(remainingDistance, 0d), interval.value));
                break;
            case 2:
                long remainingTime = targetDuration - sessionViewModel2.duration.get() + 1000;
                progressEvent.setRemaining(Math.min(Math.max(remainingTime, 0), interval.value));
                break;
            default:
                // no remaining value for other types
                break;
        }

        EventBus.getDefault().postSticky(progressEvent);
    }

    private void clearEvents() {
        pendingEvents.clear();
    }

    /**
     * @return the base of the current interval while in progress, otherwise 2 (time based)
     * as a fallback, also if the interval is null.
     */
    private int currentIntervalType() {
        if (state == IntervalState.IN_PROGRESS) {
            WorkoutInterval interval = currentInterval();
            return interval != null ? interval.base : 2;
        } else {
            return 2;
        }
    }

    /**
     * Null when no workout is loaded or the index is out of range.
     */
    protected final WorkoutInterval currentInterval() {
        return workout != null && intervalIndex >= 0 && intervalIndex < workout.intervals.size()
                ? workout.intervals.get(intervalIndex)
                : null;
    }

    private void reset() {
        // pendingEvents are kept; callers reassign state through startInterval.
        workout = null;
        state = null;
        progressEvent = null;
        targetPace = 0;
        intervalOffset = 0;
        finished = false;
        targetDistance = 0;
        targetDuration = 0;
        repeatsDone = 0;
        intervalIndex = 0;
        pendingIntervalId = -1;
    }

    private void startInterval(boolean resumed, boolean showCountdownAndSpeech) {
        // Cooldown keeps its targets and state; only the queue is emptied.
        if (state == IntervalState.COOLDOWN) {
            // in cooldown phase, only clear pending events
            clearEvents();
        } else {
            final WorkoutInterval interval = currentInterval();

            if (interval != null) {
                switch (interval.base) {
                    case 1:
                        if (!resumed) {
                            // Targets are absolute: distance 1000 plus value 400 gives
                            // targetDistance 1400. A resumed interval keeps its previous targets.
                            targetDistance = sessionViewModel2.distance.get() + interval.value;
                        }
                        break;
                    case 2:
                        if (!resumed) {
                            targetDuration = sessionViewModel2.duration.get() + interval.value;
                        }
                        break;
                }

                pendingIntervalId = -1;

                final int intensity = currentInterval().intensity;
                // The started announcement fires only for a fresh interval with speech enabled.
                if (!resumed && showCountdownAndSpeech) {
                    // the first interval may follow a warmup interval (intensity 3)
                    boolean isFirstInterval = intervalIndex == 0 || (intervalIndex == 1 && workout.intervals.get(0).intensity == 3);
                    WorkoutIntervalStartedEvent todo = new WorkoutIntervalStartedEvent();
                    todo.setInterval(interval);
                    todo.setFirstInterval(isFirstInterval);
                    EventManager.getInstance().fireAsync(todo);
                }

                // Intensity 3 is warmup and 4 is cooldown; any other value is a working interval.
                switch (intensity) {
                    case 3:
                        state = IntervalState.WARMUP;
                        break;
                    case 4:
                        state = IntervalState.COOLDOWN;
                        break;
                    default:
                        state = IntervalState.IN_PROGRESS;
                        break;
                }

                // No countdown during warmup or cooldown.
                final boolean showCountdown = showCountdownAndSpeech &&
                        intensity != 3 &&
                        intensity != 4;

                // getZoneBorders must return a non-null array here, because startEnd is indexed
                // without the check used in updateIntervalProgress.
                final float[] startEnd = getZoneBorders(currentInterval());

                // The first argument is half the zone width: borders 300 and 360 give 30. Short
                // intervals pass 10, 0 and true; long ones pass 20, 60000 and false.
                if (interval.isShortWorkOutInterval()) {
                    configure((long) ((startEnd[1] - startEnd[0]) / 2f), 10, sessionViewModel2.duration.get(), 0, true, showCountdown, startEnd[0], startEnd[1]);
                } else {
                    configure((long) ((startEnd[1] - startEnd[0]) / 2f), 20, sessionViewModel2.duration.get(), 60000, false, showCountdown, startEnd[0], startEnd[1]);
                }
            }
        }
    }


    protected float[] getZoneBorders(WorkoutInterval interval) {
        int intensity = interval.intensity;
        // interval must be non-null; the borders come from the interval settings for its
        // intensity.
        return DradatroViewModel.getInstance().getSettingsViewModel().getIntervalSettings().getIntervalZoneBorders(intensity);
    }

    @Override
    public final void onQuarterCompleted(final int quarter) {
        // not used
    }

    @Override
    protected void setProgress(final int progress) {
        // progress is calculated manually
    }

    @Override
    protected final void onGoalReached() {
        // the end of the workout is announced in finishIntervalWorkout
    }


    /**
     * This enum defines the states a workout phase can have.
     */
    public enum IntervalState {
        WARMUP,
        IN_PROGRESS,
        COOLDOWN,
        DONE
    }

    public interface IntervalConstants {
        /**
         * assembleLongWorkoutEvents indexes this array with the index of completionFractions, so
         * it needs at least as many entries.
         */
        public static final int[] completionIds = {1, 2, 3};

        /**
         * The fractions of an interval completed at which one completion event is fired.
         */
        public static final float[] completionFractions = new float[]{0.25f, 0.5f, 0.75f};
    }

    final class PendingEvent {
        public float distanceThreshold;
        public String eventName;
        public BaseEvent event;
        public long durationThreshold;
        /**
         * Only one threshold is compared, chosen by this field: 2, the default, uses
         * durationThreshold, and any other value uses distanceThreshold.
         */
        public int thresholdType = 2;

        public PendingEvent() {
        }

        /**
         * The threshold comes first here but second in the named-event constructor below.
         */
        public PendingEvent(long durationThreshold, BaseEvent event) {
            this.durationThreshold = durationThreshold;
            this.event = event;
        }

        public PendingEvent(String event, long durationThreshold) {
            this.eventName = event;
            this.durationThreshold = durationThreshold;
        }

    }
}
