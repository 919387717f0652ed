package com.dradatro.android.account;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.common.util.LoginRegistrationHelper;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.stubserver.StubServer;

import org.junit.rules.ExternalResource;

/**
 * The stub server on a free port with the webservice pointed at it, and a fresh logged-out user.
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
        server = AppTestHost.startServer();
        Webservice.setAccessToken(null);
        Webservice.clearCredentials();
        // the app's view model outlives a test: each test starts as a fresh install, logged out
        AppTestHost.user().resetUser();
    }

    @Override
    protected void after() {
        AppTestHost.stopServer(server);
    }
}
