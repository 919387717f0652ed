/*
 * Takes the service out of the foreground, removing its notification, when a SessionCompletedEvent
 * arrives; attach and detach bound the time in which such an event can act on the service.
 */
package com.dradatro.android.service.impl;

import com.dradatro.android.common.util.Logger;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.system.SessionCompletedEvent;

/**
 * Service module for the session notification: once a session is saved, the service no longer
 * needs its foreground notification.
 */
public final class NotificationModule implements ServiceItem {

    /**
     * Set by attach and cleared by detach; all methods hold the same lock, so the event handler
     * never sees it change midway.
     */
    private DradatroService service;

    @Override
    public final synchronized void attach(DradatroService service) {
        this.service = service;
    }

    @Override
    public final synchronized void detach() {
        this.service = null;
    }

    @Override
    public final synchronized void register(DradatroService service) {
        service.registerEvent(this, SessionCompletedEvent.class, EventMethod.SESSION_COMPLETED.getName(), true);
    }

    @Override
    public final synchronized void unregister(DradatroService service) {
        service.unregisterEvent(this, SessionCompletedEvent.class, EventMethod.SESSION_COMPLETED.getName(), true);
    }

    public final synchronized void onSessionCompleted(SessionCompletedEvent event) {
        // An event arriving after detach finds no service and does nothing.
        if (this.service != null) {
            Logger.debug("NotificationModule", "session completed, removing the session notification");
            this.service.stopForeground(true);
        }
    }
}
