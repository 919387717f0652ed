/*
 * Reports the cadence sensor's connection state as an event and maps that state to a localized
 * status string. Two events are equal only when they are of exactly the same class and hold the
 * same state. The hash is built from that state alone, so equal events hash alike.
 */
package com.dradatro.android.events.sensor;

import android.content.res.Resources;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.mountainbike.lite.R;

import java.util.Objects;

public class CadenceConnectionEvent extends BaseEvent {
    protected ConnectionState state;

    public CadenceConnectionEvent(ConnectionState state) {
        super(3);
        this.state = state;
    }

    public ConnectionState getState() {
        return this.state;
    }

    public String getStringDescription(Resources resources) {
        return resources.getString(getResourceId());
    }

    @Override
    public int hashCode() {
        // Hashes the single state value, consistent with equals comparing only the state.
        return Objects.hash(new Object[]{this.state});
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            CadenceConnectionEvent other = (CadenceConnectionEvent)obj;
            return Objects.equals(this.state, other.state);
        } else {
            return false;
        }
    }

    public int getResourceId() {
        // Disconnected falls to the default and gets the not-connected string. A null state throws
        // when the switch runs.
        switch (this.state) {
            case Connecting:
                return R.string.settings_cadence_connecting;
            case Connected:
                return R.string.settings_cadence_connected;
            default:
                return R.string.settings_cadence_not_connected;
        }
    }

    public enum ConnectionState {
        Connecting,
        Connected,
        Disconnected
    }
}
