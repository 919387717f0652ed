package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Asks the tracking service to start a session: a new one (live tracking flag and sport type), or
 * the restore of a stored session (workout type and subtype, with setRecoverFromId).
 */
public class StartSessionEvent extends BaseEvent {
    private final boolean liveTracking;
    private final int sportTypeId;
    private WorkoutType.Type workoutType;
    private WorkoutType.SubType workoutSubType;
    private boolean indoorSession;
    private String indoorSessionProvider;
    /** id of the stored session to continue; -1 for a new session */
    private int recoverFromId = -1;
    private boolean useTimeAsRunTime;
    private long resumeTime;

    public StartSessionEvent(boolean liveTracking, int sportTypeId) {
        super(1);
        this.liveTracking = liveTracking;
        this.sportTypeId = sportTypeId;
    }

    /**
     * A restore: the sport type is the one the current session holds.
     */
    public StartSessionEvent(WorkoutType.Type workoutType, WorkoutType.SubType workoutSubType) {
        this(false, DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get().intValue());
        this.workoutType = workoutType;
        this.workoutSubType = workoutSubType;
        this.resumeTime = System.currentTimeMillis();
    }

    public boolean isLiveTracking() {
        return liveTracking;
    }

    public int getSportTypeId() {
        return sportTypeId;
    }

    public WorkoutType.Type getWorkoutType() {
        return workoutType;
    }

    public WorkoutType.SubType getWorkoutSubType() {
        return workoutSubType;
    }

    public boolean isIndoorSession() {
        return indoorSession;
    }

    public String getIndoorSessionProvider() {
        return indoorSessionProvider;
    }

    public boolean isRestoreSession() {
        return recoverFromId != -1;
    }

    public int getRecoverFromId() {
        return recoverFromId;
    }

    public void setRecoverFromId(int recoverFromId) {
        this.recoverFromId = recoverFromId;
    }

    public boolean useTimeAsRunTime() {
        return useTimeAsRunTime;
    }

    public void setUseTimeAsRunTime(boolean useTimeAsRunTime) {
        this.useTimeAsRunTime = useTimeAsRunTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }
}
