/*
 * Sent before a session starts and built with 2 for BaseEvent. It holds a live-session flag that
 * defaults to false until set.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class PreStartSessionEvent extends BaseEvent {
    private boolean isLiveSession;

    public PreStartSessionEvent() {
        super(2);
        this.isLiveSession = false;
    }

    public void setLiveSession(boolean isLiveSession) {
        this.isLiveSession = isLiveSession;
    }

    public boolean isLiveSession() {
        return this.isLiveSession;
    }

    public boolean isCountDown() {
        // Reads the count-down setting when called rather than when the event is built. Unboxing
        // throws if the setting holds null.
        return DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().countDownBeforeStart.get().booleanValue();
    }
}
