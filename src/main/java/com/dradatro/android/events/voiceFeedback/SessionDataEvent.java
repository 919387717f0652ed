/*
 * Carries one voice-feedback request through the event system at a fixed priority of 4, built
 * either from session data or from a text command. The data constructors leave the command null
 * and use a caller-chosen force flag (false for the one-argument form), while both command
 * constructors leave data null and always set force to true. An optional listener is notified
 * through onVoiceFeedbackPlayed, and the demo flag, subtype and time difference are set after
 * construction.
 */
package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.data.SessionData;
import com.dradatro.android.data.WorkoutType;

public class SessionDataEvent extends BaseEvent {

    private final static int PRIORITY = 4;

    private final SessionData data;
    private boolean isCommandWithFullPath = false;
    /**
     * Final, so it is fixed by the constructor; only the two-argument data constructor lets the
     * caller choose it.
     */
    private final boolean force;
    private String command;
    private VoiceFeedbackListener listener;
    private boolean isDemo = false;
    private WorkoutType.SubType subType;
    private int timeDifference;

    public SessionDataEvent(SessionData data) {
        super(PRIORITY);
        this.data = data;
        this.command = null;
        this.isCommandWithFullPath = false;
        this.force = false;
    }

    /**
     * The command field is not assigned here and so stays null.
     */
    public SessionDataEvent(SessionData data, boolean force) {
        super(PRIORITY);
        this.data = data;
        this.force = force;
        isCommandWithFullPath = false;
    }

    public SessionDataEvent(String command) {
        super(PRIORITY);
        this.data = null;
        this.command = command;
        this.isCommandWithFullPath = false;
        this.force = true;
    }

    /**
     * The full-path flag is the only difference from the single-argument command constructor.
     */
    public SessionDataEvent(String command, boolean isCommandWithFullPath) {
        super(PRIORITY);
        this.data = null;
        this.command = command;
        this.isCommandWithFullPath = isCommandWithFullPath;
        this.force = true;
    }

    public SessionData getData() {
        return data;
    }

    public String getCommand() {
        return command;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isCommandWithFullPath() {
        return isCommandWithFullPath;
    }

    /**
     * Does nothing when no listener has been set, so callers may invoke it unconditionally.
     */
    public void onVoiceFeedbackPlayed() {
        if (listener != null) {
            listener.onVoiceFeedbackPlayed();
        }
    }

    public void setVoiceFeedbackListener(VoiceFeedbackListener listener) {
        this.listener = listener;
    }

    public void setIsDemo(boolean isDemo) {
        this.isDemo = isDemo;
    }

    public boolean isDemo() {
        return isDemo;
    }

    @Override
    public String toString() {
        return "sessionData: " + (data == null ? "null" : data.toString()) + ", command: " + command + ", isForce: " + force + ", listener available: " + (listener != null);
    }

    public void setSubType(WorkoutType.SubType subType) {
        this.subType = subType;
    }

    /**
     * The time difference stays 0 until this setter is called.
     */
    public void setTimeDifference(int timeDifference) {
        this.timeDifference = timeDifference;
    }

    public WorkoutType.SubType getSubType() {
        return subType;
    }

    public int getTimeDifference() {
        return timeDifference;
    }

    public interface VoiceFeedbackListener {
        void onVoiceFeedbackPlayed();
    }
}
