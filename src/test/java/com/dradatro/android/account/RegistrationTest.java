/*
 * Drives the registration screens under Robolectric against the stub server that the rule starts.
 * It covers three paths: the stepwise Register1Activity to Register3Activity flow from the login
 * selection, the single RegistrationActivity form that LoginRegistrationHelper opens, and
 * Register4Activity on its own. Each test types input and clicks the screen's next or register
 * button. It then either checks a field error or dialog message, or uses next() to follow the
 * started intent into the next activity. Values move between the steps through the registration
 * view model held by ViewModel.getInstance(). Outcomes that follow a server request are polled
 * with AppTestHost.waitFor instead of being asserted at once.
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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.common.ui.activities.Register1Activity;
import com.dradatro.android.common.ui.activities.Register2Activity;
import com.dradatro.android.common.ui.activities.Register3Activity;
import com.dradatro.android.common.ui.activities.Register4Activity;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.activities.TermsAndConditionActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.ui.fragments.RegistrationFormFragment;
import com.dradatro.android.common.util.LoginRegistrationHelper;
import com.dradatro.android.common.util.MessageWhiteBoard;
import com.dradatro.android.common.viewmodel.Registration4ViewModel;
import com.dradatro.android.common.viewmodel.RegistrationViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.mountainbike.lite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registering in steps from the login selection, and with the registration form that the login
 * helper opens: the validators' errors on bad input, the account made on the stub server, a taken
 * address refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Starts the stub server, points the webservice at it and logs the user out before each test,
     * then stops the server afterwards.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private static EditText field(Activity activity, int id) {
        // Casts without a check, so the id must belong to an EditText in the activity's layout; a
        // missing id gives null and fails on first use.
        return (EditText) activity.findViewById(id);
    }

    /** Opens the form as the login screen's "sign up" does. */
    private static RegistrationActivity openForm() {
        // A plain fragment host is enough here, because only the intent that the helper starts is
        // used, not the host's own screen.
        Activity host = Robolectric.buildActivity(DradatroEmptyFragmentActivity.class).setup().get();
        new LoginRegistrationHelper(host, new StubServerRule.Screen()).startRegistration();
        // startRegistration launches the form for a result, so the intent is taken from the
        // started-for-result queue; the form is then built from that same intent.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        return Robolectric.buildActivity(RegistrationActivity.class, started.intent).setup().get();
    }

    private static void fillValidForm(RegistrationActivity form, String email) {
        field(form, R.id.registration_first_name).setText("Eve");
        field(form, R.id.registration_last_name).setText("Rider");
        field(form, R.id.registration_email).setText(email);
        field(form, R.id.registration_password).setText("secret1");
        RegistrationFormFragment fragment = (RegistrationFormFragment) form.getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
        // Sets the birthday through the fragment's date callback with a null picker instead of
        // opening a date dialog; the date lies far enough back to pass the age check that the
        // validator test trips.
        fragment.onDateSet(null, 1990, 4, 1);
        // The gender field opens a popup list instead of taking typed text, so the list is looked
        // up in the latest popup after the looper has run.
        form.findViewById(R.id.registration_gender_container).performClick();
        AppTestHost.idle();
        PopupWindow genderMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picks the list item at index 1; the register tests expect it to be saved as gender "f".
        shadowOf(findList(genderMenu.getContentView())).performItemClick(1);
    }

    /**
     * Depth-first search in child order for the first ListView; returns null when the tree holds
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no alert has been shown and when the latest one has no message.
        // The waitFor predicates call equals on the expected string, so they stay false instead of
        // throwing.
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Waits until the step finishes, because a step only moves on after its request completes. It
     * then checks that exactly the expected activity was started and returns that intent for
     * building the next step.
     */
    private static Intent next(Activity step, Class<?> expected) throws Exception {
        AppTestHost.waitFor(step::isFinishing);
        Intent intent = shadowOf(step).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void signUpInStepsFromTheLoginSelection() throws Exception {
        // Puts an account on the stub server so that step 1 can be shown refusing a taken address.
        AppTestHost.register("taken@example.org", "secret1", "Tam");
        DradatroLoginActivity selection = Robolectric.buildActivity(DradatroLoginActivity.class).setup().get();
        selection.findViewById(R.id.login_selection_email).performClick();
        Intent toStep1 = shadowOf(selection).getNextStartedActivity();
        assertEquals(Register1Activity.class.getName(), toStep1.getComponent().getClassName());

        final Register1Activity step1 = Robolectric.buildActivity(Register1Activity.class, toStep1).setup().get();
        field(step1, R.id.register1_email).setText("taken@example.org");
        field(step1, R.id.register1_password).setText("secret1");
        // The two password fields differ here, so the first next click must fail with the mismatch
        // message before any address check.
        field(step1, R.id.register1_input).setText("secret2");
        step1.findViewById(R.id.register1_next).performClick();
        AppTestHost.waitFor(() -> step1.getString(R.string.error_passwords_differ).equals(latestDialogMessage()));
        // With matching passwords the next refusal is the existing account, which shows that the
        // address is checked against the server at step 1.
        field(step1, R.id.register1_input).setText("secret1");
        step1.findViewById(R.id.register1_next).performClick();
        AppTestHost.waitFor(() -> step1.getString(R.string.error_account_exists).equals(latestDialogMessage()));
        field(step1, R.id.register1_email).setText("gus@example.org");
        step1.findViewById(R.id.register1_next).performClick();

        final Register2Activity step2 = Robolectric.buildActivity(Register2Activity.class, next(step1, Register2Activity.class)).setup().get();
        // A one-letter first name is refused with error_invalid_first_name.
        field(step2, R.id.register2_first_name).setText("G");
        field(step2, R.id.register2_input).setText("Rider");
        step2.findViewById(R.id.register2_next).performClick();
        AppTestHost.waitFor(() -> step2.getString(R.string.error_invalid_first_name).equals(latestDialogMessage()));
        field(step2, R.id.register2_first_name).setText("Gus");
        step2.findViewById(R.id.register2_next).performClick();

        final Register3Activity step3 = Robolectric.buildActivity(Register3Activity.class, next(step2, Register3Activity.class)).setup().get();
        // Clicking next with no date chosen gives the birthday error.
        step3.findViewById(R.id.register3_next).performClick();
        AppTestHost.waitFor(() -> step3.getString(R.string.error_invalid_birthday).equals(latestDialogMessage()));
        // Sets the date on the shared step-3 view model instead of a picker. This works because
        // Register3Activity reads the same instance from ViewModel.getInstance().
        ViewModel.getInstance().getRegistrationViewModel().getRegistration3ViewModel().onDateSet(null, 1990, 4, 1);
        step3.findViewById(R.id.female_radio).performClick();
        step3.findViewById(R.id.register3_next).performClick();

        // Step 3 ends in the terms screen, and by then the account exists and the user is already
        // logged in.
        next(step3, TermsAndConditionActivity.class);
        assertTrue(user().isUserLoggedIn());
        assertEquals("gus@example.org", user().email.get());
        // Name and gender are polled because they may be filled in after login; the female radio
        // button yields "f".
        AppTestHost.waitFor(() -> "Gus".equals(user().firstName.get()) && "f".equals(user().gender.get()));
    }

    @Test
    public void everyFieldShowsItsErrorThenTheValidFormRegisters() throws Exception {
        final RegistrationActivity form = openForm();
        // With every field empty, one click sets an error on all six fields and no request logs
        // anyone in.
        form.findViewById(R.id.registration_register_button).performClick();
        assertEquals(form.getString(R.string.error_first_name), field(form, R.id.registration_first_name).getError().toString());
        assertEquals(form.getString(R.string.error_last_name), field(form, R.id.registration_last_name).getError().toString());
        assertEquals(form.getString(R.string.error_email), field(form, R.id.registration_email).getError().toString());
        assertEquals(form.getString(R.string.error_password), field(form, R.id.registration_password).getError().toString());
        assertEquals(form.getString(R.string.error_birthday), field(form, R.id.registration_birthday).getError().toString());
        assertEquals(form.getString(R.string.error_gender), field(form, R.id.registration_gender).getError().toString());
        assertFalse(user().isUserLoggedIn());

        fillValidForm(form, "eve@example.org");
        form.findViewById(R.id.registration_register_button).performClick();
        // After valid input the email error is cleared again by the second click.
        assertNull(field(form, R.id.registration_email).getError());
        AppTestHost.waitFor(form::isFinishing);
        // The form reports RESULT_OK to the activity that opened it for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(user().isUserLoggedIn());
        assertEquals("eve@example.org", user().email.get());
        assertEquals("Eve", user().firstName.get());
        assertEquals("f", user().gender.get());
    }

    @Test
    public void validatorsRefuseShortNamesPasswordsAndTooYoungRiders() {
        RegistrationActivity form = openForm();
        fillValidForm(form, "young@example.org");
        // Overrides a valid form so that each rule fails separately: a one-letter name, a
        // five-character password and an address without a top-level domain.
        field(form, R.id.registration_first_name).setText("E");
        field(form, R.id.registration_password).setText("12345");
        field(form, R.id.registration_email).setText("young@example");
        RegistrationFormFragment fragment = (RegistrationFormFragment) form.getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
        // A birthday exactly twelve years before today, taken from the current calendar, so the
        // test keeps failing the age check whatever day it runs.
        java.util.Calendar twelve = java.util.Calendar.getInstance();
        twelve.add(java.util.Calendar.YEAR, -12);
        fragment.onDateSet(null, twelve.get(java.util.Calendar.YEAR), twelve.get(java.util.Calendar.MONTH), twelve.get(java.util.Calendar.DAY_OF_MONTH));

        // isFormValid alone sets the field errors, with no click, so the errors below come from
        // this call.
        assertFalse(fragment.isFormValid());
        assertEquals(form.getString(R.string.error_first_name), field(form, R.id.registration_first_name).getError().toString());
        assertEquals(form.getString(R.string.error_password), field(form, R.id.registration_password).getError().toString());
        assertEquals(form.getString(R.string.error_email), field(form, R.id.registration_email).getError().toString());
        assertEquals(form.getString(R.string.error_birthday), field(form, R.id.registration_birthday).getError().toString());
        // Last name and gender keep their valid values from fillValidForm, so they must stay
        // without error, which shows each field is checked on its own.
        assertNull(field(form, R.id.registration_last_name).getError());
        assertNull(field(form, R.id.registration_gender).getError());
    }

    @Test
    public void aTakenAddressIsRefusedWithTheServersAnswer() throws Exception {
        // Pre-registers the address that the form then submits.
        AppTestHost.register("taken@example.org", "secret1", "Tam");
        RegistrationActivity form = openForm();
        fillValidForm(form, "taken@example.org");
        form.findViewById(R.id.registration_register_button).performClick();
        // Waits for a dialog that is showing and is not the progress dialog, so the request must
        // have answered. The instanceof Dialog test also rules out null before any dialog exists.
        AppTestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        // A refusal keeps the form open and logs no one in.
        assertFalse(form.isFinishing());
        assertFalse(user().isUserLoggedIn());
    }

    /** Types a value into the weight or height dialog that this button opens. */
    private static void enter(Activity step, int button, String value) {
        // The button opens a dialog. The looper is run so the dialog exists, its first EditText
        // gets the value and the positive button is pressed; the looper is run again so the view
        // model takes the new value.
        step.findViewById(button).performClick();
        AppTestHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) findEdit(dialog.getWindow().getDecorView())).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestHost.idle();
    }

    /**
     * Depth-first search in child order for the first EditText in the dialog's window; returns
     * null if there is none, and then enter fails with a NullPointerException.
     */
    private static View findEdit(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View edit = findEdit(((ViewGroup) view).getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    /**
     * The body-data step (no screen of the app opens it): weight and height out of range are
     * refused with the range in the chosen units, a taken address with the server's answer; then
     * the account is made with that weight and height, the user logged in and the main screen
     * opened with a welcome message waiting.
     */
    @Test
    public void bodyDataStepChecksRangesThenRegistersAndLogsIn() throws Exception {
        // Pre-registers the address so that the first complete submit is refused.
        AppTestHost.register("taken@example.org", "secret1", "Tam");
        RegistrationViewModel registration = ViewModel.getInstance().getRegistrationViewModel();
        // Register4Activity is built without an intent, so the data from steps 1 and 2 is written
        // straight into the shared registration view model that it submits from.
        registration.getRegistration1ViewModel().email.set("taken@example.org");
        registration.getRegistration1ViewModel().password.set("secret1");
        registration.getRegistration2ViewModel().firstName.set("Hal");
        registration.getRegistration2ViewModel().lastName.set("Rider");
        final Register4Activity step4 = Robolectric.buildActivity(Register4Activity.class).setup().get();
        Registration4ViewModel body = registration.getRegistration4ViewModel();

        step4.findViewById(R.id.metric_radio).performClick();
        enter(step4, R.id.register4_height, "250");
        step4.findViewById(R.id.imperial_radio).performClick();
        // The radio button switches the view model to imperial units.
        assertFalse(body.metric.get());
        enter(step4, R.id.register4_weight, "22");
        // Both weight and height are out of range at this point, yet the message names the weight,
        // so weight is checked first. Its bounds are given in pounds because imperial is selected.
        step4.findViewById(R.id.register4_next).performClick();
        AppTestHost.idle();
        assertEquals(step4.getString(R.string.weight_out_of_range, "67 lb", "771 lb"), latestDialogMessage());
        enter(step4, R.id.register4_weight, "154.32");
        // 154.32 lb is stored as about 70 kg, so the view model keeps weight in metric whatever
        // the display units are.
        assertEquals(70f, body.weight.get(), 0.01f);
        step4.findViewById(R.id.metric_radio).performClick();
        step4.findViewById(R.id.register4_next).performClick();
        AppTestHost.idle();
        // Once the weight passes, the height of 250 is refused, with bounds in centimetres after
        // the switch back to metric.
        assertEquals(step4.getString(R.string.height_out_of_range, "120 cm", "220 cm"), latestDialogMessage());

        // 175 entered in metric units is stored as 1.75, as the last check confirms.
        enter(step4, R.id.register4_height, "175");
        step4.findViewById(R.id.register4_next).performClick();
        AppTestHost.waitFor(() -> step4.getString(R.string.error_email_already_registered).equals(latestDialogMessage()));
        assertFalse(user().isUserLoggedIn());

        // Only the address in the shared view model changes; the body data entered above is reused
        // for the next submit.
        registration.getRegistration1ViewModel().email.set("hal@example.org");
        step4.findViewById(R.id.register4_next).performClick();
        next(step4, NavigatorActivity.class);
        assertTrue(user().isUserLoggedIn());
        // A successful submit opens NavigatorActivity and leaves a message waiting on the
        // MessageWhiteBoard singleton.
        assertTrue(MessageWhiteBoard.getInstance().hasMessages());
        AppTestHost.waitFor(() -> Math.abs(user().weight.get() - 70f) < 0.01f && user().height.get() == 1.75f && "Hal".equals(user().firstName.get()));
    }
}
