/*
 * Records how a session started: its sport type, whether it is live, whether it is indoor and with
 * which provider, and whether it is being restored. Every value is final and set in the
 * constructor. It passes 1 to BaseEvent.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.BaseEvent;

public class SessionStartedEvent extends BaseEvent {
    private final int sportTypeId;
    private final boolean isLiveSession;
    private final boolean isIndoorSession;
    private final String indoorSessionProvider;
    private final boolean isRestoreSession;

    /**
     * Parameter order differs from field order: isLiveSession comes before sportTypeId, so callers
     * must pass the arguments in this order.
     */
    public SessionStartedEvent(boolean isLiveSession, int sportTypeId, boolean isIndoorSession, String indoorSessionProvider, boolean isRestoreSession) {
        super(1);
        this.sportTypeId = sportTypeId;
        this.isLiveSession = isLiveSession;
        this.isIndoorSession = isIndoorSession;
        this.indoorSessionProvider = indoorSessionProvider;
        this.isRestoreSession = isRestoreSession;
    }

    /**
     * Returns the isLiveSession flag under the name isLiveTracking.
     */
    public boolean isLiveTracking() {
        return this.isLiveSession;
    }

    public int getSportTypeId() {
        return this.sportTypeId;
    }

    public String getIndoorSessionProvider() {
        return this.indoorSessionProvider;
    }

    public boolean isIndoorSession() {
        return this.isIndoorSession;
    }

    public boolean isRestoreSession() {
        return this.isRestoreSession;
    }
}
