package com.dradatro.android.account;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.common.ui.activities.LoginActivity;
import com.dradatro.android.common.util.LoginRegistrationHelper;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;
import com.dradatro.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The stub server on a free port with the webservice pointed at it, and a wait that lets the main
 * looper run while the app talks to it.
 */
final class StubServerRule extends ExternalResource {
    StubServer server;

    /** What the login helper tells its screen. */
    static final class Screen implements LoginRegistrationHelper.LoginCallback {
        int progressShown;
        int progressHidden;
        String error;

        @Override
        public void hideProgress() {
            progressHidden++;
        }

        @Override
        public void onPasswordResetSent() {
        }

        @Override
        public void showError(String message) {
            error = message;
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public void showProgress() {
            progressShown++;
        }
    }

    @Override
    protected void before() throws Exception {
        server = new StubServer(0);
        server.start();
        Webservice.setBaseUrl(server.getBaseUrl());
        Webservice.setAccessToken(null);
        Webservice.clearCredentials();
        // the app's view model outlives a test: each test starts as a fresh install, logged out
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().resetUser();
    }

    @Override
    protected void after() {
        server.stop();
        Webservice.setBaseUrl(null);
    }

    /** An account on the server, made as the registration makes it. */
    void register(String email, String password, String firstName) throws InterruptedException {
        UserData userData = new UserData();
        userData.setFirstName(firstName);
        RegisterUserRequest request = new RegisterUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        request.setUserData(userData);
        final CountDownLatch done = new CountDownLatch(1);
        Webservice.registerUser(PromoRequestBuilder.createRegisterParams(request), new WebserviceCallback() {
            @Override
            public void onSuccess(int callId, Object response) {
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
    }

    /** Logs in through the login selection and the login form, as a user does. */
    static void logIn(String email, String password) throws Exception {
        DradatroLoginActivity selection = Robolectric.buildActivity(DradatroLoginActivity.class).setup().get();
        selection.findViewById(R.id.login_selection_already_member).performClick();
        Intent form = shadowOf(selection).getNextStartedActivity();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, form).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20L);
        }
    }
}
