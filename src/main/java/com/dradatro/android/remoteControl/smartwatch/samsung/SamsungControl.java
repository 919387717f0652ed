/*
 * A singleton that links the app's remote-control delegate to a Samsung watch.
 * onConnectionEstablished registers this control with the delegate and hands watchReceiver to
 * SamsungWatchStandIn; from then on, incoming bundles become delegate calls chosen by their
 * "subType". publishData builds a "session"/"update" bundle from the screen state and session data
 * and sends it out. disconnect undoes both registrations and clears delegate. Only screen and
 * session updates reach the watch; the other publish methods do nothing.
 */
package com.dradatro.android.remoteControl.smartwatch.samsung;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;
import com.dradatro.devicestandins.SamsungWatchStandIn;

import java.util.List;

/**
 * The Samsung watch as a remote control. The watch's accessory link is a stand-in
 * (SamsungWatchStandIn): the screens go to the watch as the watch protocol's bundles, and the
 * watch's session commands ("session" with the subType start, pause, resume or stop) reach the app
 * through the delegate. The protocol has no images, texts or vibrations.
 */
public class SamsungControl implements AppcessoryInterface {
    private static SamsungControl instance;
    private final Context context;
    private AppcessoryCommunicationDelegate delegate;
    /**
     * getString returns null when "subType" is missing, and "x".equals(null) is false, so missing
     * or unknown commands fall through every branch and are ignored. disconnect unregisters this
     * receiver before it sets delegate to null, and that order matters.
     */
    private final SamsungWatchStandIn.Receiver watchReceiver = new SamsungWatchStandIn.Receiver() {
        @Override
        public void onReceive(Bundle message) {
            String command = message.getString("subType");
            if ("start".equals(command)) {
                delegate.onStartSession();
            } else if ("pause".equals(command)) {
                delegate.onPauseSession();
            } else if ("resume".equals(command)) {
                delegate.onResumeSession();
            } else if ("stop".equals(command)) {
                delegate.onStopSession(true);
            }
        }
    };

    private SamsungControl(Context context) {
        // Keeps the application context instead of the caller's, so the long-lived singleton holds
        // no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that concurrent first calls create a single instance; later calls ignore
     * their context argument.
     */
    public static synchronized SamsungControl getInstance(Context context) {
        if (instance == null) {
            instance = new SamsungControl(context);
        }
        return instance;
    }

    @Override
    public void onConnectionEstablished(AppcessoryCommunicationDelegate delegate) {
        this.delegate = delegate;
        delegate.addControl(AppcessoryType.SAMSUNG, this);
        SamsungWatchStandIn.connect(watchReceiver);
    }

    @Override
    public void disconnect() {
        // The guard makes a second disconnect, or destroyWatchApp after a disconnect, do nothing.
        if (delegate != null) {
            SamsungWatchStandIn.connect(null);
            delegate.removeControl(AppcessoryType.SAMSUNG);
            delegate = null;
        }
    }

    @Override
    public void publishData(RemoteControlSessionData data, ScreenState screenState) {
        // Nothing here checks for a connection, so an update is built and sent even when no
        // delegate is set.
        CommunicationProtocolBundle bundle = new CommunicationProtocolBundle(context, "session", "update");
        bundle.putData(screenState);
        bundle.putData(data);
        SamsungWatchStandIn.send(bundle.getBundle());
    }

    @Override
    public void publishImage(byte[] imageBlob) {
    }

    @Override
    public void publishGpsTrace(Location location) {
    }

    @Override
    public void publishText(String text) {
    }

    @Override
    public void publishVibration(List<VibrationPattern> patterns, int repetition) {
    }

    @Override
    public void publishAlive(long msgID) {
    }

    @Override
    public void destroyWatchApp() {
        disconnect();
    }
}
