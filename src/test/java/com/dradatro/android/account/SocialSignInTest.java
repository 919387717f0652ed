/*
 * Tests the Facebook, Google and DocomoAuthActivity sign-in paths against the stub server. A
 * sign-in only succeeds when standIn has written the matching account's settings as system
 * properties of the form "service.standin.field". Without them, each path must end in its refusal
 * or cancellation with no logged-in user. The properties and the Facebook provider's session are
 * static state, so the @After method clears both after each test. The Google and docomo paths are
 * driven through LoginRegistrationHelper with a StubServerRule.Screen, which counts progress
 * calls.
 */
package com.dradatro.android.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.ui.activities.DocomoAuthActivity;
import com.dradatro.android.common.ui.activities.LoginActivity;
import com.dradatro.android.common.util.LoginRegistrationHelper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.mountainbike.lite.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Signing in with Facebook, Google or docomo: the stand-ins sign in only the stand-in account that
 * their settings name; without it each path must end in its refusal without a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * Gives each test a fresh stub server and a logged-out user.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /** The stand-in account of a sign-in stand-in: its settings, as pairs of field and value. */
    private static void standIn(String service, String... fieldsAndValues) {
        // Reads the arguments two at a time as field and value. For example, standIn("google",
        // "id", "g-7") sets google.standin.id to g-7. An odd count makes the last field throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            System.setProperty(service + ".standin." + fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
    }

    @After
    public void forgetTheStandInAccounts() {
        // Removes every property whose name contains ".standin.", whatever the service, so a later
        // test never signs in with an account set up earlier.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.contains(".standin.")) {
                System.clearProperty(name);
            }
        }
        // The provider is a singleton, so a token from the login test would otherwise remain for
        // the next test.
        FacebookAppProvider.getInstance().logout();
    }

    private static boolean loggedIn() {
        User user = AppTestHost.user();
        return user.isUserLoggedIn();
    }

    @Test
    public void facebookSignUpFromTheLoginSelectionIsCancelled() {
        DradatroLoginActivity selection = Robolectric.buildActivity(DradatroLoginActivity.class).setup().get();
        // No Facebook settings are present, so the click must end in the registration error toast
        // with the progress hidden and no token or screen started.
        selection.findViewById(R.id.login_selection_facebook).performClick();
        AppTestHost.idle();

        assertEquals(selection.getString(R.string.facebook_registration_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, selection.findViewById(R.id.facebook_progress).getVisibility());
        assertNull(FacebookAppProvider.getInstance().getToken());
        assertNull(shadowOf(selection).getNextStartedActivity());
        assertFalse(loggedIn());
    }

    @Test
    public void facebookLoginFromTheLoginSelectionLogsTheLinkedAccountIn() throws Exception {
        // The server's linked user and the standIn settings share the id and token, and the test
        // checks that the logged-in id is the one the server returned.
        long id = stub.server.putFacebookUser("1001", "fb-token", "Fay", "Book");
        standIn("facebook", "id", "1001", "token", "fb-token", "firstName", "Fay", "lastName", "Book");
        DradatroLoginActivity selection = Robolectric.buildActivity(DradatroLoginActivity.class).setup().get();
        selection.findViewById(R.id.login_selection_facebook).performClick();
        AppTestHost.waitFor(selection::isFinishing);
        assertEquals(NavigatorActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        // The selection finishes before the login state is saved, so the login is polled.
        AppTestHost.waitFor(SocialSignInTest::loggedIn);
        assertEquals(id, AppTestHost.user().id.get().longValue());
        assertEquals(User.LOGIN_TYPE_FACEBOOK, AppTestHost.user().loginType.get().intValue());
        assertEquals("fb-token", AppTestHost.user().fbAccessToken.get());
    }

    @Test
    public void googleSignInAsksForTheAccountsThenLogsTheStandInAccountIn() throws Exception {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final StubServerRule.Screen screen = new StubServerRule.Screen();
        LoginRegistrationHelper helper = new LoginRegistrationHelper(host, screen);

        // The first call, without GET_ACCOUNTS, only requests that permission and shows no
        // progress.
        helper.startGoogleLogin();
        assertArrayEquals(new String[] {Manifest.permission.GET_ACCOUNTS}, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, screen.progressShown);

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        standIn("google", "id", "g-7", "email", "gil@example.org", "token", "g-token");
        // After the grant, the same call shows progress exactly once, signs in the account set up
        // above and finishes the host.
        helper.startGoogleLogin();
        AppTestHost.waitFor(host::isFinishing);
        assertEquals(1, screen.progressShown);
        assertTrue(loggedIn());
        assertEquals("gil@example.org", AppTestHost.user().email.get());
    }

    /** A new account signed in with Google takes the Google account's birthday. */
    @Test
    public void googleSignInTakesOverTheBirthday() throws Exception {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The birthday text "1984-05-17" is read as year 1984 and month Calendar.MAY, which is 4
        // because Calendar months start at 0.
        standIn("google", "id", "g-8", "email", "bea@example.org", "token", "g-token-8", "birthday", "1984-05-17");
        new LoginRegistrationHelper(host, new StubServerRule.Screen()).startGoogleLogin();
        AppTestHost.waitFor(host::isFinishing);
        assertTrue(AppTestHost.user().hasBirthday.get());
        assertEquals(1984, AppTestHost.user().birthday.get().get(Calendar.YEAR));
        assertEquals(Calendar.MAY, AppTestHost.user().birthday.get().get(Calendar.MONTH));
    }

    @Test
    public void docomoDenialOnlyHidesProgressARefusedTokenShowsTheErrorAndTheStandInAccountLogsIn() throws Exception {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StubServerRule.Screen screen = new StubServerRule.Screen();
        LoginRegistrationHelper helper = new LoginRegistrationHelper(host, screen);

        helper.startDocomoLogin();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The helper starts DocomoAuthActivity for a result with request code 101, and each result
        // below is passed back under that code.
        assertEquals(101, started.requestCode);
        assertEquals(DocomoAuthActivity.class.getName(), started.intent.getComponent().getClassName());

        DocomoAuthActivity denied = Robolectric.buildActivity(DocomoAuthActivity.class, started.intent).setup().get();
        WebView page = (WebView) denied.findViewById(R.id.docomoAuthWebView);
        // With no docomo settings, loading the page's last URL through its client finishes the
        // screen with result code 3. The helper answers that only with a single hideProgress and
        // no error.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(denied.isFinishing());
        assertEquals(3, shadowOf(denied).getResultCode());
        helper.onActivityResult(101, 3, shadowOf(denied).getResultIntent());
        AppTestHost.idle();
        assertEquals(1, screen.progressHidden);

        standIn("docomo", "id", "d-9", "email", "dot@example.org", "token", "d-token");
        final DocomoAuthActivity authorized = Robolectric.buildActivity(DocomoAuthActivity.class, new Intent(started.intent)).setup().get();
        WebView page2 = (WebView) authorized.findViewById(R.id.docomoAuthWebView);
        // Even with the settings in place, a redirect carrying code=abc ends in result code 2,
        // which makes the helper show a dialog and log no one in.
        shadowOf(page2).getWebViewClient().shouldOverrideUrlLoading(page2, "dradatro-docomo://auth?code=abc");
        AppTestHost.waitFor(authorized::isFinishing);
        assertEquals(2, shadowOf(authorized).getResultCode());
        helper.onActivityResult(101, 2, shadowOf(authorized).getResultIntent());
        AppTestHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(loggedIn());

        final DocomoAuthActivity standIn = Robolectric.buildActivity(DocomoAuthActivity.class, new Intent(started.intent)).setup().get();
        WebView page3 = (WebView) standIn.findViewById(R.id.docomoAuthWebView);
        shadowOf(page3).getWebViewClient().shouldOverrideUrlLoading(page3, shadowOf(page3).getLastLoadedUrl());
        AppTestHost.waitFor(standIn::isFinishing);
        // The result code is passed on exactly as the screen set it, and this time the login with
        // the configured address succeeds.
        helper.onActivityResult(101, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        AppTestHost.waitFor(SocialSignInTest::loggedIn);
        assertEquals("dot@example.org", AppTestHost.user().docomoEmail.get());
    }
}
