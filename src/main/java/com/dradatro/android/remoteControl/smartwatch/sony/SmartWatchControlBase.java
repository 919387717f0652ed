/*
 * Shared base for Sony watch controls. Subclasses supply the watch model, the appcessory type and
 * reset, and they draw bitmaps that showBitmap encodes as PNG and broadcasts to the host app's
 * package. onStart connects the control to the app's remote-control view model when it has no
 * delegate. onConnectionEstablished stores the delegate and registers under getAppcessoryType(),
 * and disconnect removes the control under that same type. The image, GPS, text, vibration and
 * alive publish methods do nothing here; subclasses may override them.
 */
package com.dradatro.android.remoteControl.smartwatch.sony;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * A control on a Sony watch: the watch shows bitmaps the app draws, which go to the watch's host
 * app as display-data intents. The control registers with the app when the watch starts it.
 */
public abstract class SmartWatchControlBase implements AppcessoryInterface {
    private static final String TAG = "SmartWatch";
    private static final String DISPLAY_DATA_INTENT = "com.sonyericsson.extras.aef.control.DISPLAY_DATA";
    /**
     * The pixel format shared with subclasses for the bitmaps they create: 16 bits per pixel and
     * no alpha channel.
     */
    protected static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

    protected final Context mContext;
    protected final String hostAppPackageName;
    protected AppcessoryCommunicationDelegate delegate;
    protected Handler handler;
    protected int width;
    protected int height;
    protected int retries;

    protected SmartWatchControlBase(Context context, String hostAppPackageName) {
        this.mContext = context;
        this.hostAppPackageName = hostAppPackageName;
    }

    public abstract SmartWatchVersion getSmartWatchVersion();

    protected abstract AppcessoryInterface.AppcessoryType getAppcessoryType();

    public abstract void reset();

    /**
     * The watch started this control.
     */
    public void onStart() {
        // The guard keeps a repeated start from registering the control twice while it is
        // connected. After disconnect clears delegate, the next onStart registers it again.
        if (delegate == null) {
            onConnectionEstablished(DradatroViewModel.getInstance().getRemoteControlViewModel());
        }
    }

    public void onSwipe(int direction) {
        Log.d(TAG, "swipe " + direction);
    }

    protected void showBitmap(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(DISPLAY_DATA_INTENT);
        // setPackage restricts the broadcast to the host app, so only that package receives the
        // image bytes; the second extra names this app's package as the sender.
        intent.setPackage(hostAppPackageName);
        intent.putExtra("data", png.toByteArray());
        intent.putExtra("aea_package_name", mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onConnectionEstablished(AppcessoryCommunicationDelegate delegate) {
        this.delegate = delegate;
        // getAppcessoryType() is called again in disconnect, and it must return the same value
        // both times or the removal targets a different entry.
        delegate.addControl(getAppcessoryType(), this);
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
    public void disconnect() {
        // The guard makes repeated disconnects harmless: the control is removed once and delegate
        // is cleared.
        if (delegate != null) {
            delegate.removeControl(getAppcessoryType());
            delegate = null;
        }
    }

    @Override
    public void destroyWatchApp() {
        disconnect();
    }
}
