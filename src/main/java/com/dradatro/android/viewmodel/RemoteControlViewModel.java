/*
 * Relays the phone app's running-session state to every connected smartwatch or wearable and turns
 * watch button presses back into app commands. Watch connectors register themselves through
 * addControl and removeControl, and each push method loops over that shared map under this
 * object's lock. While at least one connector is registered, a background handler sends each of
 * them a timestamp every second. Start, pause, resume, stop and save commands from a watch only
 * take effect when the matching flag was set by the app beforehand, and each command clears its
 * own flag once used.
 */
package com.dradatro.android.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.PackageUtil;
import com.dradatro.android.events.bolt.remoteControl.RCPauseEvent;
import com.dradatro.android.events.bolt.remoteControl.RCResumeEvent;
import com.dradatro.android.events.bolt.remoteControl.RCSaveSessionEvent;
import com.dradatro.android.events.bolt.remoteControl.RCStopEvent;
import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.AppcessoryInterface.AppcessoryType;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.receiver.WearableControl;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;
import com.dradatro.android.remoteControl.smartwatch.google.WearControl;
import com.dradatro.android.remoteControl.smartwatch.pebble.PebbleControl;
import com.dradatro.android.remoteControl.smartwatch.samsung.SamsungControl;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All public methods that touch the connector map or the permission flags are synchronized on this
 * instance, so the alive thread, background image tasks and callers share one lock.
 */
public class RemoteControlViewModel implements AppcessoryCommunicationDelegate
{
    /**
     * Delay in milliseconds between two alive messages, counted after each send finishes.
     */
    private static final long ALIVE_INTERVAL = 1000L;

    /**
     * Each watch constant is a distinct bit, so several can be combined in one mask, e.g.
     * SAMSUNG_PROJECT_B | GOOGLE_WEAR = 9.
     */
    public static final int SAMSUNG_PROJECT_B = 1;
    public static final int SONY_SMARTWATCH = 2;
    public static final int SONY_SMARTWATCH_2 = 4;
    public static final int GOOGLE_WEAR = 8;
    public static final String SMARTWATCH_BITMAKS = "watchBitmask";

    private static final String TAG = "RemoteControlViewModel";

    private static final int WHAT_ALIVE = 1;

    private ScreenState screenState;
    /**
     * Registered connectors keyed by type; putting an already present type replaces its connector,
     * so there is at most one per type.
     */
    private final Map<AppcessoryType, AppcessoryInterface> controls = new HashMap<AppcessoryType, AppcessoryInterface>();
    private RemoteControlSessionData sessionData;
    private boolean isPauseAllowed;
    private boolean isResumeAllowed;
    private boolean isStopAllowed;
    private boolean isStartAllowed = true;
    private boolean isSaveSessionAllowed = true;
    private boolean isCurrentHistorySessionNew;
    private Context ctx;
    private DradatroConfiguration config;

    /**
     * Starts in SPLASH_SCREEN and keeps the application context rather than the passed one. The
     * alive loop runs on its own daemon HandlerThread: each WHAT_ALIVE message sends one alive and
     * then reposts itself after ALIVE_INTERVAL, so the loop continues until removeControl clears
     * the pending message.
     */
    public RemoteControlViewModel(Context ctx)
    {
        this.ctx = ctx.getApplicationContext();
        screenState = ScreenState.SPLASH_SCREEN;

        config = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        final HandlerThread aliveThread = new HandlerThread("RCVM-AliveHandler");
        aliveThread.setDaemon(true);
        aliveThread.start();
        aliveHandler = new Handler(aliveThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                sendAlive(SystemClock.elapsedRealtime());
                sendEmptyMessageDelayed(WHAT_ALIVE, ALIVE_INTERVAL);
            }
        };
    }

    private boolean isFeatureAvailable()
    {
        return config.isSmartwatchFeatureAvailable() && config.isSmartwatchFeatureUnlocked();
    }

    /**
     * Pebble is hooked up only if enabled in settings, currently connected and the smartwatch
     * feature is available; Wear is asked to connect on every call. A negative bitMask skips the
     * mask checks and refreshes only when Pebble was hooked up. Otherwise, e.g. bitMask 9, 9 & 1 =
     * 1 selects the Samsung branch, and the screen is always refreshed.
     */
    public synchronized void initializeWatches(Context ctx, final int bitMask)
    {
        this.ctx = ctx.getApplicationContext();
        WatchSettingsViewModel watchSettingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel().getWatchSettingsViewModel();
        boolean isPebbleEnabled = watchSettingsViewModel.pebbleEnabled.get() && PebbleControl.isPebbleConnected(this.ctx) && config.isSmartwatchFeatureAvailable();
        if (isPebbleEnabled)
        {
            PebbleControl.getInstance(this.ctx).onConnectionEstablished(this);
        }

        WearControl.getInstance(this.ctx).connect();

        // The wearable connector is registered only when its device family is enabled in the orbit
        // settings and the named package is installed.
        if (DradatroViewModel.getInstance().getSettingsViewModel().getWatchSettingsViewModel().getOrbitSettings().isWearableEnabled(WearableControl.getInstance(this.ctx).getConnectedDeviceFamily()) &&
                PackageUtil.isPackageInstalled(this.ctx, "com.dradatro.android.me.lite")) {
            WearableControl.getInstance(this.ctx).onConnectionEstablished(this);
        }

        if (bitMask < 0)
        {
            if (isPebbleEnabled)
            {
                requestRefreshScreen();
            }
        }
        else
        {
            if ((bitMask & SAMSUNG_PROJECT_B) == SAMSUNG_PROJECT_B)
            {
                SamsungControl control = SamsungControl.getInstance(this.ctx);
                control.onConnectionEstablished(this);
                // Samsung is connected first and then disconnected straight away when the user has
                // it switched off in settings.
                if (!watchSettingsViewModel.samsungEnabled.get())
                {
                    control.disconnect();
                }
            }

            watchSettingsViewModel.sonyEnabled.get().booleanValue();
            watchSettingsViewModel.sonyEnabled.get().booleanValue();
            requestRefreshScreen();
        }
    }

    /**
     * The alive loop is started only for the first connector, when the map goes from empty to one
     * entry; later additions join the running loop.
     */
    @Override
    public synchronized void addControl(AppcessoryType control, AppcessoryInterface interf)
    {
        if (controls.isEmpty()) {
            aliveHandler.sendEmptyMessage(WHAT_ALIVE);
        }
        controls.put(control, interf);
    }

    /**
     * Stopping the loop only when the map becomes empty means removing one of two connectors keeps
     * alive messages flowing to the other.
     */
    @Override
    public synchronized void removeControl(AppcessoryType control)
    {
        controls.remove(control);
        if (controls.isEmpty()) {
            aliveHandler.removeMessages(WHAT_ALIVE);
        }
    }

    private void drawControlScreen()
    {
        drawControlScreen(screenState);
    }

    /**
     * A null state falls back to the stored screenState. The state passed here is only drawn and
     * is not stored, which lets appGoesInBackground show a temporary screen.
     */
    private synchronized void drawControlScreen(final ScreenState newScreenState)
    {
        Log.v("TMP_WATCHES", "drawControlScreen: " + newScreenState);
        ScreenState tempScreenState = newScreenState != null ? newScreenState : screenState;
        AppcessoryInterface ai;
        for (AppcessoryType control : controls.keySet())
        {
            ai = controls.get(control);
            if (ai != null)
            {
                Log.v("TMP_WATCHES", "drawControlScreen on: " + control);
                ai.publishData(sessionData, tempScreenState);
            }
        }
        Log.v("TMP_WATCHES", "drawControlScreen: " + tempScreenState + ", done");
    }

    public synchronized void setSessionData(RemoteControlSessionData data)
    {
        sessionData = data;
        drawControlScreen();
    }

    /**
     * Unlike setSessionData, this stores the data without redrawing, so watches see it on the next
     * draw.
     */
    public synchronized void setHistoryData(RemoteControlSessionData data, boolean isCurrentHistorySessionNew)
    {
        sessionData = data;
        this.isCurrentHistorySessionNew = isCurrentHistorySessionNew;
    }

    /**
     * Clears only the four session-control flags; isSaveSessionAllowed is left as it was.
     */
    private void resetValues()
    {
        isStartAllowed = false;
        isStopAllowed = false;
        isPauseAllowed = false;
        isResumeAllowed = false;
    }

    /**
     * Each permission setter first clears all four control flags, so only the flags it sets stay
     * enabled, e.g. setStartAllowed(true) after a pause leaves pause and resume off.
     */
    public synchronized void setStartAllowed(boolean isStartAllowed)
    {
        resetValues();
        this.isStartAllowed = isStartAllowed;
    }

    /**
     * Allowing pause also allows stop, since a running session can be either paused or ended;
     * passing false leaves both off.
     */
    public synchronized void setPauseAllowed(boolean isPauseAllowed)
    {
        resetValues();
        this.isPauseAllowed = isPauseAllowed;
        if (isPauseAllowed)
        {
            isStopAllowed = true;
        }
    }

    public synchronized void setStopResumeAllowed(boolean isStopAllowed, boolean isResumeAllowed)
    {
        resetValues();
        this.isStopAllowed = isStopAllowed;
        this.isResumeAllowed = isResumeAllowed;
    }

    /**
     * Besides setting the save flag, this also disables start, stop, pause and resume.
     */
    public synchronized void setSaveSessionAllowed(boolean isSaveSessionAllowed)
    {
        resetValues();
        this.isSaveSessionAllowed = isSaveSessionAllowed;
    }

    /**
     * Null is treated as PHONE_ATTENTION, and that state clears every control flag so watch
     * buttons do nothing until the app allows them again.
     */
    public synchronized void setAppState(ScreenState s)
    {
        if (s == null)
            s = ScreenState.PHONE_ATTENTION;

        screenState = s;
        if (screenState == ScreenState.PHONE_ATTENTION)
        {
            resetValues();
        }
        drawControlScreen();
    }

    public synchronized void setInactive()
    {
        resetValues();
    }

    /**
     * Iterates over a copy of the map, so connectors removed from inside destroyWatchApp on this
     * thread cannot break the loop.
     */
    public synchronized void notifyWatchStop()
    {
        Map<AppcessoryType, AppcessoryInterface> _controls = new HashMap<AppcessoryType, AppcessoryInterface>(controls);
        for (AppcessoryType control : _controls.keySet())
        {
            AppcessoryInterface ai = _controls.get(control);
            if (ai != null)
            {
                ai.destroyWatchApp();
            }
        }
    }

    public synchronized void disconnectWatch(AppcessoryInterface.AppcessoryType type) {
        AppcessoryInterface ai = controls.get(type);
        if(ai != null) {
            ai.destroyWatchApp();
        }
    }

    @Override
    public synchronized boolean isGpsSignalAvailable()
    {
        // Any GPS status other than Red counts as a usable signal.
        return DradatroViewModel.getInstance().getCurrentSessionViewModel().gpsStatus != CurrentSessionViewModel.GpsStatus.Red;
    }

    @Override
    public synchronized ScreenState getCurrentScreenState()
    {
        return screenState;
    }

    public synchronized boolean isLiveTrackingEnabled()
    {
        return DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().liveTrackingEnabled.get();
    }

    public synchronized boolean isUserLoggedIn()
    {
        return DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
    }

    public synchronized boolean isLiveTrackingAskEverySession()
    {
        return DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().liveTrackingAskEverySession.get();
    }

    /**
     * Each command handler consumes its flag before acting, so a second press arrives with the
     * flag false and is ignored until the app re-enables it. Start is sent as a broadcast intent,
     * while pause, resume, stop and save are posted on the default EventBus.
     */
    @Override
    public synchronized void onStartSession()
    {
        if (isStartAllowed)
        {
            isStartAllowed = false;
            Intent i = new Intent("com.dradatro.android.pro2.remotecontrol.startSession");
            ctx.sendBroadcast(i);
        }
    }

    @Override
    public synchronized void onPauseSession()
    {
        if (isPauseAllowed)
        {
            isPauseAllowed = false;
            EventBus.getDefault().post(new RCPauseEvent());
        }
    }

    @Override
    public synchronized void onResumeSession()
    {
        if (isResumeAllowed)
        {
            isResumeAllowed = false;
            EventBus.getDefault().post(new RCResumeEvent());
        }
    }

    @Override
    public synchronized void onStopSession(boolean skipAdditionalInfos)
    {
        if (isStopAllowed)
        {
            isStopAllowed = false;
            RCStopEvent event = new RCStopEvent();
            event.setSkipAdditionalInfos(skipAdditionalInfos);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public synchronized void requestRefreshScreen()
    {
        drawControlScreen();
    }

    @Override
    public synchronized boolean isSessionRunning()
    {
        return DradatroViewModel.getInstance().getCurrentSessionViewModel().sessionRunning.get();
    }

    @Override
    public synchronized boolean isSessionPaused()
    {
        return DradatroViewModel.getInstance().getCurrentSessionViewModel().sessionPaused.get();
    }

    @Override
    public synchronized boolean isHeartRateAvailable()
    {
        // A heart rate of exactly 0 is read as no sensor data, and missing session data counts as
        // unavailable too.
        return sessionData != null && sessionData.getHeartrate() != 0;
    }

    @Override
    public synchronized boolean isCurrentHistorySessionNew()
    {
        return isCurrentHistorySessionNew;
    }

    @Override
    public synchronized void saveSessionExternal(int sportType, int segment)
    {
        if (isSaveSessionAllowed)
        {
            isSaveSessionAllowed = false;
            EventBus.getDefault().post(new RCSaveSessionEvent(sportType, segment));
        }
    }

    /**
     * Compression runs on an AsyncTask so the caller is not blocked; the stream starts at the
     * bitmap's raw byte count, and JPEG quality 100 keeps the most detail. The result goes through
     * the byte-array overload, which takes this object's lock on the background thread.
     */
    public synchronized void sendImage(final Bitmap image)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(image.getByteCount());
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] byteArray = baos.toByteArray();
                sendImage(byteArray);
                return null;
            }
        }.execute();

    }

    public synchronized void sendImage(byte[] byteArray)
    {
        AppcessoryInterface ai;
        for (AppcessoryType control : controls.keySet())
        {
            ai = controls.get(control);
            if (ai != null)
            {
                ai.publishImage(byteArray);
            }
        }
    }

    /**
     * True as soon as any connector type is registered, whatever its connection state.
     */
    public synchronized boolean isDeviceConnected()
    {
        return controls.size() > 0;
    }

    /**
     * Created in the constructor on the alive thread; removeMessages on it is what stops the alive
     * loop.
     */
    private final Handler aliveHandler;

    /**
     * Runs on the alive thread and takes the same lock as the other methods, so it cannot iterate
     * while a connector is being added or removed.
     */
    private synchronized void sendAlive(long timestamp) {
        AppcessoryInterface ai;
        for (AppcessoryType control : controls.keySet()) {
            ai = controls.get(control);
            if (ai != null) {
                ai.publishAlive(timestamp);
            }
        }
    }

    public synchronized void sendData(final String text)
    {
        AppcessoryInterface ai;
        for (AppcessoryType control : controls.keySet())
        {
            ai = controls.get(control);
            if (ai != null)
            {
                ai.publishText(text);
            }
        }
    }

    /**
     * A single pattern is wrapped in a one-element list and played once, the same as the list
     * overload below with n = 1.
     */
    public synchronized void sendData(final VibrationPattern pattern)
    {
        AppcessoryInterface ai;
        List<VibrationPattern> patterns = new LinkedList<VibrationPattern>();
        patterns.add(pattern);
        for (AppcessoryType control : controls.keySet())
        {
            ai = controls.get(control);
            if (ai != null)
            {
                ai.publishVibration(patterns, 1);
            }
        }
    }

    public synchronized void sendData(final List<VibrationPattern> patterns)
    {
        AppcessoryInterface ai;
        for (AppcessoryType control : controls.keySet())
        {
            ai = controls.get(control);
            if (ai != null)
            {
                ai.publishVibration(patterns, 1);
            }
        }
    }

    /**
     * The count n is passed to every connector unchanged; its meaning is left to each connector.
     */
    public synchronized void sendData(final List<VibrationPattern> patterns, final int n)
    {
        AppcessoryInterface ai;
        for (AppcessoryType control : controls.keySet())
        {
            ai = controls.get(control);
            if (ai != null)
            {
                ai.publishVibration(patterns, n);
            }
        }
    }

    /**
     * Draws APP_IN_BACKGROUND without changing screenState, so appGoesInForeground can redraw the
     * state that was shown before.
     */
    public synchronized void appGoesInBackground()
    {
        drawControlScreen(ScreenState.APP_IN_BACKGROUND);
    }

    public synchronized void appGoesInForeground()
    {
        drawControlScreen(screenState);
    }
    
	/**
	 * Each registered connector receives the same Location object.
	 */
	public synchronized void sendData(Location gpsTrace) {
		AppcessoryInterface ai;
        for (AppcessoryType control : controls.keySet())
        {
            ai = controls.get(control);
            if (ai != null)
            {
                ai.publishGpsTrace(gpsTrace);
            }
        }	
    }
}
