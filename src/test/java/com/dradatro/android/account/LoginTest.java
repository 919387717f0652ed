/*
 * Drives the login screens through Robolectric against the stub server. Each test registers a user
 * on the server first, reaches the login form from the login selection (or through
 * AppTestHost.logIn), types into the fields and clicks. It then checks the shared user settings
 * read through user() and what the server recorded. Outcomes that come back from the server are
 * awaited with AppTestHost.waitFor, while the form's own input errors are asserted right after the
 * click. Dialog results are read from the latest AlertDialog that Robolectric's shadow keeps.
 */
package com.dradatro.android.account;

import static com.dradatro.android.AppTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.common.ui.activities.LoginActivity;
import com.dradatro.android.common.ui.activities.RegistrationAdditionsActivity;
import com.dradatro.android.common.ui.activities.ResetPasswordActivity;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.mountainbike.lite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in with e-mail and password from the login selection and resetting a password, against
 * the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit requires a rule field to be public; tests reach the stub server through stub.server to
     * read back uploaded users and reset requests.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Replaces the text of the EditText with the given id; the cast throws if the id names a view
     * of another type.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The login selection the splash opens for a logged-out user, then "already a member". */
    private static LoginActivity openLoginForm() {
        // setup() runs the selection through create, start and resume and makes it visible, so its
        // buttons exist and respond to performClick.
        DradatroLoginActivity selection = Robolectric.buildActivity(DradatroLoginActivity.class).setup().get();
        selection.findViewById(R.id.login_selection_already_member).performClick();
        // Robolectric only records the started intent; the target is then built by hand with that
        // same intent, so whatever the selection put into it reaches LoginActivity.
        Intent next = shadowOf(selection).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no AlertDialog has been shown yet, so a waitFor predicate comparing with
        // equals can run before the dialog appears without failing.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void emailLoginFromTheLoginSelectionKeepsTheUser() throws Exception {
        AppTestHost.register("ann@example.org", "secret1", "Ann");
        final LoginActivity login = openLoginForm();
        type(login, R.id.login_email, "ann@example.org");
        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        // The form finishes itself after a successful login; waiting for isFinishing means the
        // login is over before the user settings are read.
        AppTestHost.waitFor(login::isFinishing);

        assertTrue(user().isUserLoggedIn());
        assertEquals(User.LOGIN_TYPE_DRADATRO, user().loginType.get().intValue());
        assertEquals("ann@example.org", user().email.get());
        assertEquals("Ann", user().firstName.get());
    }

    @Test
    public void emailLoginAsksForTheMissingProfileDataAndSavesIt() throws Exception {
        // Only a first name is registered, so the profile lacks the last name and gender that the
        // additions screen asks for.
        long id = AppTestHost.register("eli@example.org", "secret1", "Eli").getUserId();
        LoginActivity login = AppTestHost.logIn(null, "eli@example.org", "secret1");
        Intent next;
        // The login may start other activities before the additions screen; the loop takes them in
        // order until it reaches that one. If none is left, next is null and the test stops with
        // an exception.
        do {
            next = shadowOf(login).getNextStartedActivity();
        } while (!RegistrationAdditionsActivity.class.getName().equals(next.getComponent().getClassName()));
        RegistrationAdditionsActivity additions = Robolectric.buildActivity(RegistrationAdditionsActivity.class, next).setup().get();
        // The additions screen arrives prefilled from the account that the login returned.
        assertEquals("Eli", ((EditText) additions.findViewById(R.id.registrationFirstName)).getText().toString());
        assertEquals("eli@example.org", ((EditText) additions.findViewById(R.id.registrationEmail)).getText().toString());

        type(additions, R.id.registrationLastName, "Lane");
        // Tapping the female container selects the gender that the server later holds as "f".
        additions.findViewById(R.id.registrationFemaleContainer).performClick();
        additions.findViewById(R.id.registration_additions_save).performClick();
        // Save finishes the screen and updates the local user at once; the server copy is awaited
        // separately below.
        assertTrue(additions.isFinishing());
        assertEquals("Lane", user().lastName.get());
        AppTestHost.waitFor(() -> stub.server.getUser(id).has("lastName"));
        assertEquals("Lane", stub.server.getUser(id).get("lastName").getAsString());
        assertEquals("f", stub.server.getUser(id).get("gender").getAsString());
    }

    @Test
    public void loginFormRefusesBadInputAndWrongPassword() throws Exception {
        AppTestHost.register("bob@example.org", "secret1", "Bob");
        final LoginActivity login = openLoginForm();
        // An address without a domain ending is rejected by the form's own check, so the toast is
        // there right after the click with no wait.
        type(login, R.id.login_email, "bob@example");
        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_email, "bob@example.org");
        // The e-mail is valid this time, so the empty password's length error is the one reported.
        type(login, R.id.login_password, "");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_password_length), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_password, "wrong-one");
        login.findViewById(R.id.login_button).performClick();
        final String refused = login.getString(R.string.login_error_unauthorized);
        // The wrong password goes to the server and the refusal toast arrives later, so the test
        // waits for its text before checking that the form stayed open and nobody is logged in.
        AppTestHost.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(user().isUserLoggedIn());
    }

    @Test
    public void passwordResetFromTheLoginForm() throws Exception {
        AppTestHost.register("cid@example.org", "secret1", "Cid");
        LoginActivity login = openLoginForm();
        login.findViewById(R.id.login_forgot_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();

        type(reset, R.id.reset_password_email, "cid@example.org");
        reset.findViewById(R.id.reset_password_button).performClick();
        final String sent = reset.getString(R.string.reset_password_success);
        // The success message shows in an AlertDialog once the server has answered; until then the
        // predicate reads null or another message.
        AppTestHost.waitFor(() -> sent.equals(latestDialogMessage()));
        assertTrue(stub.server.wasPasswordResetRequested("cid@example.org"));
    }

    @Test
    public void passwordResetRefusesAnInvalidOrUnknownAddress() throws Exception {
        // Built without an intent, so the reset screen is opened directly, with no login form
        // before it.
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.reset_password_email, "nobody");
        reset.findViewById(R.id.reset_password_button).performClick();
        // "nobody" fails the address check and gets the invalid e-mail dialog.
        AppTestHost.waitFor(() -> reset.getString(R.string.invalid_email).equals(latestDialogMessage()));

        type(reset, R.id.reset_password_email, "nobody@example.org");
        reset.findViewById(R.id.reset_password_button).performClick();
        final String failed = reset.getString(R.string.reset_password_failed);
        // A well-formed but unregistered address gets the failure dialog; afterwards the server
        // holds no request for it and the screen has started no activity.
        AppTestHost.waitFor(() -> failed.equals(latestDialogMessage()));
        assertFalse(stub.server.wasPasswordResetRequested("nobody@example.org"));
        assertNull(shadowOf(reset).getNextStartedActivity());
    }
}
