package com.dradatro.android.remoteControl.smartwatch.samsung;

import android.content.Context;
import android.location.Location;

import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;

import java.util.List;

/**
 * The Samsung watch as a remote control. The watch's accessory link is not part of this build, so
 * the screens are built as the watch protocol wants them but reach no watch.
 */
public class SamsungControl implements AppcessoryInterface {
    private static SamsungControl instance;
    private final Context context;
    private AppcessoryCommunicationDelegate delegate;

    private SamsungControl(Context context) {
        this.context = context.getApplicationContext();
    }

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
    }

    @Override
    public void disconnect() {
        if (delegate != null) {
            delegate.removeControl(AppcessoryType.SAMSUNG);
            delegate = null;
        }
    }

    @Override
    public void publishData(RemoteControlSessionData data, ScreenState screenState) {
        CommunicationProtocolBundle bundle = new CommunicationProtocolBundle(context, "session", "update");
        bundle.putData(screenState);
        bundle.putData(data);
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
