package com.dradatro.android.server;

import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.SplashscreenActivity;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;
import com.dradatro.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * The server replacement on a free port, the app pointed at it (its webservice and the geocoding
 * setting), and a logged-out user to start with.
 */
final class ServerHost extends ExternalResource {
    StubServer server;
    boolean stopped;
    final User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();

    /** A callback that ignores errors unless told otherwise. */
    abstract static class Answer implements WebserviceCallback {
        @Override
        public void onError(int status, Exception e, String response) {
        }
    }

    @Override
    protected void before() throws Exception {
        server = AppTestHost.startServer();
        System.setProperty("dradatro.geocode.baseUrl", server.getBaseUrl());
        Webservice.setAccessToken(null);
        Webservice.clearCredentials();
        user.resetUser();
    }

    @Override
    protected void after() {
        if (!stopped) {
            server.stop();
        }
        Webservice.setBaseUrl(null);
        System.clearProperty("dradatro.geocode.baseUrl");
    }

    void stopServer() {
        server.stop();
        stopped = true;
    }

    /** Registers on the server, keeps the login as the app does, and starts the app: it logs in again. */
    void logIn(String email) throws Exception {
        RegisterUserResponse registered = AppTestHost.register(email, "secret", null);
        user.id.set(registered.getUserId().longValue());
        user.email.set(email);
        user.password.set("secret");
        user.loginType.set(User.LOGIN_TYPE_DRADATRO);
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        AppTestHost.waitFor(() -> Webservice.getAccessToken() != null, 100);
    }
}
