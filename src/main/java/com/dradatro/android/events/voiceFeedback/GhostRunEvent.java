/*
 * Carries one event of a ghost run. The constructor is private, so instances come only from the
 * static factories. Each factory sets the type and only the fields that type uses, and leaves
 * every other field at false or 0. Readers should check getType before relying on isAhead,
 * isGapShrinking or getMilestone, since a default false or 0 can look like real data.
 */
package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * What happens in a ghost run against an earlier session (the opponent).
 */
public class GhostRunEvent extends BaseEvent {

    public enum Type {
        OPPONENT_FINISHED, TAKE_OVER, OPPONENT_POSITION_UPDATE, OPPONENT_CATCHES_UP, GOAL_COMPLETION
    }

    /**
     * Fixed at creation. The other fields are assigned by the factories right after construction.
     */
    private final Type type;
    /** the user is ahead of the opponent */
    private boolean ahead;
    /** the gap got smaller since the last update */
    private boolean gapShrinking;
    /**
     * Set only by createGoalCompletionEvent. It stays 0 for every other type.
     */
    private int milestone;

    private GhostRunEvent(Type type) {
        super(4);
        this.type = type;
    }

    public static GhostRunEvent createOponentFinishedEvent() {
        return new GhostRunEvent(Type.OPPONENT_FINISHED);
    }

    /**
     * userTakesOver is stored as ahead, so false means the opponent took the lead.
     */
    public static GhostRunEvent createTakeOverEvent(boolean userTakesOver) {
        GhostRunEvent event = new GhostRunEvent(Type.TAKE_OVER);
        event.ahead = userTakesOver;
        return event;
    }

    public static GhostRunEvent createOpponentPositionUpdateEvent(boolean ahead, boolean gapShrinking) {
        GhostRunEvent event = new GhostRunEvent(Type.OPPONENT_POSITION_UPDATE);
        event.ahead = ahead;
        event.gapShrinking = gapShrinking;
        return event;
    }

    /**
     * gapShrinking is left false here. Only position updates carry it.
     */
    public static GhostRunEvent createOponentCatchesUpEvent(boolean ahead) {
        GhostRunEvent event = new GhostRunEvent(Type.OPPONENT_CATCHES_UP);
        event.ahead = ahead;
        return event;
    }

    public static GhostRunEvent createGoalCompletionEvent(int milestone) {
        GhostRunEvent event = new GhostRunEvent(Type.GOAL_COMPLETION);
        event.milestone = milestone;
        return event;
    }

    public Type getType() {
        return type;
    }

    public boolean isAhead() {
        return ahead;
    }

    public boolean isGapShrinking() {
        return gapShrinking;
    }

    public int getMilestone() {
        return milestone;
    }
}
