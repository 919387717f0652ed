/*
 * Reports the heart rate sensor's connection state as an event and maps it to a localized status
 * string. Equality uses instanceof and compares the states with ==, which is enough for enum
 * constants. It therefore also matches subclass instances with the same state.
 */
package com.dradatro.android.events.sensor;

import android.content.res.Resources;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.mountainbike.lite.R;

public class HeartRateConnectionEvent extends BaseEvent {
    protected ConnectionState state;

    public HeartRateConnectionEvent(ConnectionState state) {
        super(3);
        this.state = state;
    }

    public ConnectionState getState() {
        return this.state;
    }

    public int getResourceId() {
        // Disconnected reaches the default branch and gets the not-connected string. A null state
        // throws when the switch runs.
        switch(this.state) {
        case Connecting:
            return R.string.settings_heart_rate_connecting;
        case Connected:
            return R.string.settings_heart_rate_connected;
        default:
            return R.string.settings_heart_rate_not_connected;
        }
    }

    public String getStringDescription(Resources resources) {
        return resources.getString(getResourceId());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HeartRateConnectionEvent)) {
            return false;
        }
        HeartRateConnectionEvent other = (HeartRateConnectionEvent)obj;
        return this.state == other.getState();
    }

    @Override
    public int hashCode() {
        // A null state hashes to 0; otherwise the hash is the enum constant's hash, matching
        // equals.
        return this.state == null ? 0 : this.state.hashCode();
    }

    public enum ConnectionState {
        Connecting,
        Connected,
        Disconnected
    }
}
