/*
 * Each test starts a session through SessionHost and drives one watch link: Wear messages handed
 * to WearService, Pebble broadcasts, Samsung command bundles, or the Sony settings screen. Session
 * changes are polled with waitFor, and commands are often resent on each poll. Setup clears the
 * Wear and Pebble control singletons and the Wear network's state. broadcast returns the latest
 * application broadcast with a given action. One test calls RemoteControlViewModel with proxy
 * controls to check that a trace reaches both watches while one is removed on another thread.
 */
package com.dradatro.android.devices;

import static com.dradatro.android.AppTestHost.idle;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.dradatro.android.activities.IntentStarterActivity;
import com.dradatro.android.activities.StartActivity;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.AppcessoryInterface.AppcessoryType;
import com.dradatro.android.remoteControl.smartwatch.beans.CommunicationBean;
import com.dradatro.android.remoteControl.smartwatch.google.WearControl;
import com.dradatro.android.remoteControl.smartwatch.google.WearService;
import com.dradatro.android.remoteControl.smartwatch.pebble.PebbleControl;
import com.dradatro.android.remoteControl.smartwatch.sony.SmartWatchPreferenceActivity;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.devicestandins.PebbleAppStandIn;
import com.dradatro.devicestandins.SamsungWatchStandIn;
import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.google.android.gms.wearable.WearNetworkStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches as remote controls of a running session: commands from the watch reach the session, and
 * the session's values reach the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    private Application app;
    private SessionHost host;

    @Before
    public void startTracking() {
        app = RuntimeEnvironment.getApplication();
        // the controls are app-wide singletons; each test has an application of its own
        ReflectionHelpers.setStaticField(WearControl.class, "instance", null);
        ReflectionHelpers.setStaticField(PebbleControl.class, "instance", null);
        WearNetworkStandIn.reset();
        host = new SessionHost();
    }

    @After
    public void stopTracking() {
        host.stop();
    }

    /**
     * A bean with only its action set, serialised as the watch sends it on "/action".
     */
    private static byte[] command(int action) {
        CommunicationBean bean = new CommunicationBean();
        bean.setAction(action);
        return CommunicationBean.toParcelableBytes(bean);
    }

    @Test
    public void wearWatchOpensTheAppPausesResumesAndGetsTheValues() throws Exception {
        host.startSession();
        WearNetworkStandIn.connectNode("watch-1", "Moto 360");
        WearService wearService = Robolectric.buildService(WearService.class).create().get();

        // The start command must start IntentStarterActivity with the wear start action.
        wearService.onMessageReceived(WearNetworkStandIn.message("watch-1", "/action", command(CommunicationBean.ACTION_START_APP)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(IntentStarterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.dradatro.android.wear.startApp", started.getAction());

        wearService.onMessageReceived(WearNetworkStandIn.message("watch-1", "/action", command(CommunicationBean.ACTION_PAUSE_SESSION)));
        // Pause and resume are handled asynchronously, hence the polling.
        waitFor(() -> host.session.isSessionPaused(), 100);
        wearService.onMessageReceived(WearNetworkStandIn.message("watch-1", "/action", command(CommunicationBean.ACTION_RESUME_SESSION)));
        waitFor(() -> !host.session.isSessionPaused(), 100);

        // the session's values go to the watch on "/run"
        waitFor(() -> {
            // All sent messages are scanned each poll. A bean that fails to parse, or has no
            // duration, doesn't count as session values.
            for (WearNetworkStandIn.SentMessage message : WearNetworkStandIn.getSentMessages()) {
                CommunicationBean bean = CommunicationBean.fromParcelableBytes(message.data);
                if ("watch-1".equals(message.nodeId) && "/run".equals(message.path) && bean != null && bean.getDuration() != null) {
                    return true;
                }
            }
            return false;
        }, 100);
    }

    @Test
    public void pebbleButtonPausesAndResumesAndThePebbleShowsTheSession() throws Exception {
        // Registered before StartActivity is created, since the start is expected to broadcast
        // INTENT_APP_START.
        Robolectric.setupContentProvider(PebbleAppStandIn.class, "com.getpebble.android.provider.basalt");
        // the app's start connects the watches, then the session starts
        Robolectric.buildActivity(StartActivity.class).create();
        idle();
        assertNotNull(broadcast(Constants.INTENT_APP_START));
        host.startSession();

        // The same empty sports message toggles the session: transaction 7 pauses it and 8 resumes
        // it. The acknowledgement carries the message's transaction id.
        app.sendBroadcast(PebbleAppStandIn.messageFromWatch(Constants.SPORTS_UUID, 7, new PebbleDictionary()));
        waitFor(() -> host.session.isSessionPaused(), 100);
        assertEquals(7, broadcast(Constants.INTENT_APP_ACK).getIntExtra(Constants.TRANSACTION_ID, -1));
        app.sendBroadcast(PebbleAppStandIn.messageFromWatch(Constants.SPORTS_UUID, 8, new PebbleDictionary()));
        waitFor(() -> !host.session.isSessionPaused(), 100);

        waitFor(() -> broadcast(Constants.INTENT_APP_SEND) != null, 100);
        // The latest INTENT_APP_SEND's JSON data. Key 0 must be a duration such as "0:00:05".
        PebbleDictionary shown = PebbleDictionary.fromJson(broadcast(Constants.INTENT_APP_SEND).getStringExtra(Constants.MSG_DATA));
        assertTrue(shown.getString(0).matches("\\d+:\\d\\d:\\d\\d"));
    }

    @Test
    public void samsungWatchStartsTheAppStartsPausesResumesAndStopsAndGetsTheValues() throws Exception {
        // a cold start: no screen of the app open (the tests before this one leave theirs behind)
        ((java.util.Collection<?>) ReflectionHelpers.getField(com.dradatro.android.common.ApplicationStatus.getInstance(), "createdActivities")).clear();
        // the watch's start intent, as the manifest routes it
        Intent start = new Intent(app.getString(com.dradatro.android.mountainbike.lite.R.string.flavor_samsung_app_start_intent_action));
        // Checks that the manifest routes the action to IntentStarterActivity. setClass then makes
        // the intent explicit so it can be built.
        assertEquals(IntentStarterActivity.class.getName(), app.getPackageManager().resolveActivity(start, 0).activityInfo.name);
        start.setClass(app, IntentStarterActivity.class);
        Robolectric.buildActivity(IntentStarterActivity.class, start).setup();
        // the app's start with the Samsung watch's bit connects the watch
        Robolectric.buildActivity(StartActivity.class, shadowOf(app).getNextStartedActivity()).create();
        idle();

        // each command is sent again, as a finger taps again, until the session follows it
        watchSends("start", () -> host.session.isSessionRunning());
        watchSends("pause", () -> host.session.isSessionPaused());
        watchSends("resume", () -> !host.session.isSessionPaused());
        // the session's values go to the watch
        waitFor(() -> {
            List<Bundle> got = SamsungWatchStandIn.getReceived();
            // Only the last bundle received is checked, for a data bundle with a duration.
            return !got.isEmpty() && got.get(got.size() - 1).getBundle("data").getString("duration") != null;
        }, 100);
        watchSends("stop", () -> !host.session.isSessionRunning());
        // the stopped session is saved on another thread; its save ends by starting the sync
        waitFor(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent() != null && SyncService.class.getName().equals(i.getComponent().getClassName())));
    }

    /**
     * The bundle is built once and sent again on each poll until the condition holds.
     */
    private static void watchSends(String subType, Callable<Boolean> until) throws Exception {
        Bundle command = new Bundle();
        command.putString("type", "session");
        command.putString("subType", subType);
        waitFor(() -> {
            SamsungWatchStandIn.sendToApp(command);
            return until.call();
        }, 100);
    }

    @Test
    public void aTraceReachesTheWatchesWhileAnotherWatchDisconnects() throws Exception {
        // Two proxy controls, WEAR and SAMSUNG. The first publishGpsTrace call, whichever watch
        // gets it, removes the other control on a separate thread. The test expects the trace to
        // reach both watches anyway.
        RemoteControlViewModel controls = new RemoteControlViewModel(app);
        List<AppcessoryType> got = new CopyOnWriteArrayList<AppcessoryType>();
        for (AppcessoryType type : new AppcessoryType[] { AppcessoryType.WEAR, AppcessoryType.SAMSUNG }) {
            AppcessoryType other = type == AppcessoryType.WEAR ? AppcessoryType.SAMSUNG : AppcessoryType.WEAR;
            controls.addControl(type, (AppcessoryInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { AppcessoryInterface.class }, (proxy, method, args) -> {
                        if ("publishGpsTrace".equals(method.getName())) {
                            if (got.isEmpty()) {
                                // the other watch's link drops on its own thread meanwhile
                                Thread disconnect = new Thread(() -> controls.removeControl(other));
                                disconnect.start();
                                // Waits at most 500 ms for the removal, so if removing has to wait
                                // for sendData, the test goes on instead of hanging.
                                disconnect.join(500);
                            }
                            got.add(type);
                        }
                        // Every other interface method does nothing and returns null.
                        return null;
                    }));
        }

        controls.sendData(new Location("gps"));
        // Each watch got the trace once; for example, WEAR first removes SAMSUNG, yet got ends
        // with both.
        assertEquals(2, got.size());
    }

    @Test
    public void sonyWatchSettingsScreenShowsItsPreferences() {
        SmartWatchPreferenceActivity settings = Robolectric.buildActivity(SmartWatchPreferenceActivity.class).setup().get();
        // The screen must include the "smartwatch_info" preference.
        assertNotNull(settings.getPreferenceScreen().findPreference("smartwatch_info"));
    }

    /**
     * Searches from the newest broadcast back and returns the latest with the action, or null if
     * none, so repeated sends yield the most recent.
     */
    private Intent broadcast(String action) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        return null;
    }
}
