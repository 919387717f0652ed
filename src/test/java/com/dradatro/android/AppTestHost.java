package com.dradatro.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.SplashscreenActivity;
import com.dradatro.android.common.ui.activities.LoginActivity;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;
import com.dradatro.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** Setup shared by the tests: the main looper, waits, the stub server, the tracking service, screens. */
public final class AppTestHost {

    private AppTestHost() {
    }

    /** Runs the main looper's due work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by this many milliseconds, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits for work on other threads (loaders, sensors, the network): idles the main looper and
     * sleeps 100 ms of real time per try, 150 tries at most (the sandbox's clock stands still).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 0L);
    }

    /** As {@link #waitFor(Callable)}, moving the main looper's clock on by stepMillis per try. */
    public static void waitFor(Callable<Boolean> condition, long stepMillis) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (stepMillis > 0) {
                idleFor(stepMillis);
            } else {
                idle();
            }
            if (condition.call()) {
                return;
            }
            Thread.sleep(100L);
        }
        idle();
        assertTrue("timed out", condition.call());
    }

    /** The first fragment of this type shown in the manager or its fragments' child managers. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            if (fragment != null && fragment.getHost() != null) {
                T child = findFragment(fragment.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** As {@link #findFragment}, among the resumed fragments only, searching added fragments' children. */
    public static <T extends Fragment> T findResumed(FragmentManager manager, Class<T> type) {
        return findAdded(manager, type, Fragment::isResumed);
    }

    /** As {@link #findFragment}, among the fragments that have their view, searching added fragments' children. */
    public static <T extends Fragment> T findShown(FragmentManager manager, Class<T> type) {
        return findAdded(manager, type, fragment -> fragment.getView() != null);
    }

    private static <T extends Fragment> T findAdded(FragmentManager manager, Class<T> type, Predicate<Fragment> which) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && which.test(fragment)) {
                return type.cast(fragment);
            }
            if (fragment != null && fragment.isAdded()) {
                T child = findAdded(fragment.getChildFragmentManager(), type, which);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The stub server on a free port, with the webservice pointed at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(0);
        server.start();
        Webservice.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Stops the stub server and unsets the webservice's address. */
    public static void stopServer(StubServer server) {
        server.stop();
        Webservice.setBaseUrl(null);
    }

    /** Creates the tracking service and hands its binder to the bind that the home screen makes. */
    public static ServiceController<DradatroService> bindTrackingService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DradatroService> tracking = Robolectric.buildService(DradatroService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DradatroService.class),
                new ComponentName(app, DradatroService.class), tracking.get().onBind(new Intent()));
        return tracking;
    }

    /** A rule that binds the tracking service before each test and destroys it after. */
    public static TestRule trackingService() {
        return new ExternalResource() {
            private ServiceController<DradatroService> tracking;

            @Override
            protected void before() {
                tracking = bindTrackingService();
            }

            @Override
            protected void after() {
                tracking.destroy();
            }
        };
    }

    /**
     * The host's GPS fix number i of a ride heading north from 48.3/14.3 begun at startTime: fixes
     * 11 m and 1.1 s apart, 300 m high, 5 m accurate, at 5 m/s.
     */
    public static void sendGpsFix(int i, long startTime) {
        sendGpsFix(i, startTime, 300, 5f);
    }

    /** As {@link #sendGpsFix(int, long)}, at this altitude (m) and speed (m/s). */
    public static void sendGpsFix(int i, long startTime, double altitude, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.3 + i * 0.0001);
        fix.setLongitude(14.3);
        fix.setAltitude(altitude);
        fix.setAccuracy(5f);
        fix.setSpeed(speed);
        fix.setTime(startTime + i * 1100L);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * An account on the stub server, made as the registration makes it; the webservice is left
     * logged out. The server's answer, or null if it refused.
     */
    public static RegisterUserResponse register(String email, String password, String firstName) throws InterruptedException {
        UserData userData = new UserData();
        userData.setFirstName(firstName);
        RegisterUserRequest request = new RegisterUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        request.setUserData(userData);
        final RegisterUserResponse[] registered = new RegisterUserResponse[1];
        final CountDownLatch done = new CountDownLatch(1);
        Webservice.registerUser(PromoRequestBuilder.createRegisterParams(request), new WebserviceCallback() {
            @Override
            public void onSuccess(int callId, Object response) {
                registered[0] = (RegisterUserResponse) response;
                done.countDown();
            }

            @Override
            public void onError(int callId, Exception e, String response) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Webservice.setAccessToken(null);
        Webservice.clearCredentials();
        return registered[0];
    }

    /**
     * Logs in as a user does: the login selection (started with this intent, or none), its
     * "already a member" button, then the form. The form, once it has finished.
     */
    public static LoginActivity logIn(Intent selectionIntent, String email, String password) throws Exception {
        DradatroLoginActivity selection = Robolectric.buildActivity(DradatroLoginActivity.class, selectionIntent).setup().get();
        selection.findViewById(R.id.login_selection_already_member).performClick();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    /** The user the app keeps in its settings. */
    public static User user() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings();
    }

    /** A logged-in user (id 42) starts the app: the splash hands over to the drawer. */
    public static NavigatorActivity startLoggedIn() {
        user().id.set(42L);
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        NavigatorActivity navigator = Robolectric.buildActivity(NavigatorActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        return navigator;
    }

    /** The drawer's screen with this item id, opened as its intent opens it. */
    public static NavigatorActivity openDrawerItem(int itemId) {
        NavigatorActivity activity = Robolectric.buildActivity(NavigatorActivity.class,
                NavigatorActivity.createIntent(RuntimeEnvironment.getApplication(), itemId)).setup().get();
        idle();
        return activity;
    }
}
