/*
 * Contract between the session code and one connected remote control. The publish methods push
 * screen state, session values, images, text, location, vibrations and keep-alive ids out to the
 * device. onConnectionEstablished hands over the delegate for commands coming back, and disconnect
 * and destroyWatchApp end the link.
 */
package com.dradatro.android.remoteControl;

import android.location.Location;

import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;

import java.util.List;

/**
 * A connected remote control (watch or wearable) the app sends its session screen to.
 */
public interface AppcessoryInterface {

    enum AppcessoryType {
        SAMSUNG, SONY, PEBBLE, WEAR, ORBIT
    }

    void publishData(RemoteControlSessionData data, ScreenState screenState);

    void publishImage(byte[] imageBlob);

    void publishGpsTrace(Location location);

    void publishText(String text);

    void publishVibration(List<VibrationPattern> patterns, int repetition);

    void publishAlive(long msgID);

    void onConnectionEstablished(AppcessoryCommunicationDelegate delegate);

    void disconnect();

    void destroyWatchApp();
}
