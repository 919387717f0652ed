/*
 * An event with no data of its own, passing 1 to BaseEvent.
 */
package com.dradatro.android.common.util.events;

public final class UnspecifiedEvent extends BaseEvent {
    public UnspecifiedEvent() {
        super(1);
    }
}
