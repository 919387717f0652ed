/*
 * Exercises the user profile fragment, hosted in an empty fragment activity, after a registration
 * and login on the stub server. Edits go through the screen's views and picker dialogs into the
 * shared user settings. Closing the activity through its controller sends them to the server, so
 * tests end by destroying it and waiting on the server or on the user's dirty flag. An upload that
 * fails on close is sent on a later close. The last test reaches the same fragment from the main
 * navigator and logs out from its options menu.
 */
package com.dradatro.android.account;

import static com.dradatro.android.AppTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.ui.activities.ChangeAvatarActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.fragments.bolt.UserProfileFragment;
import com.dradatro.android.mountainbike.lite.R;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The profile as the settings open it: names, gender, country, height, weight and avatar kept in
 * the user settings and uploaded to the stub server; logout from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Reads the text of any TextView, EditText included, by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets a picker of the dialog that the click opened and confirms it. */
    private static void pickAndConfirm(int pickerId, int value) {
        // Idling first lets the dialog opened by the click be shown before it is fetched.
        AppTestHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(pickerId)).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the confirmed value reach the user settings and the screen before the
        // caller checks them.
        AppTestHost.idle();
    }

    @Test
    public void profileEditsAreKeptInTheSettingsAndUploaded() throws Exception {
        AppTestHost.register("dee@example.org", "secret1", "Dee");
        AppTestHost.logIn(null, "dee@example.org", "secret1");
        Intent intent = DradatroEmptyFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), UserProfileFragment.class);
        ActivityController<DradatroEmptyFragmentActivity> controller = Robolectric.buildActivity(DradatroEmptyFragmentActivity.class, intent).setup();
        DradatroEmptyFragmentActivity profile = controller.get();
        assertEquals("Dee", text(profile, R.id.fragment_profile_first_name));
        assertEquals("dee@example.org", text(profile, R.id.fragment_profile_email_value));

        ((EditText) profile.findViewById(R.id.fragment_profile_first_name)).setText("Dora");
        // The gender is written to the user settings as soon as the option is clicked.
        profile.findViewById(R.id.fragment_profile_female).performClick();
        assertEquals("f", user().gender.get());

        profile.findViewById(R.id.fragment_profile_height).performClick();
        // 181 on the height picker is stored as 1.81 m, and the shown value starts with the same
        // number.
        pickAndConfirm(R.id.heightPicker, 181);
        assertEquals(1.81f, user().height.get(), 0.001f);
        assertTrue(text(profile, R.id.fragment_profile_height_value).startsWith("181"));

        profile.findViewById(R.id.fragment_profile_weight).performClick();
        pickAndConfirm(R.id.weightPickerMajor, 72);
        // Only the major picker is set, so the 0.2 tolerance leaves room for whatever the minor
        // picker held.
        assertEquals(72f, user().weight.get(), 0.2f);

        profile.findViewById(R.id.fragment_profile_country).performClick();
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = countries.getListView();
        // Row 1 of the country list is Germany, stored under its code "DE" once the choice is
        // confirmed.
        shadowOf(list).performItemClick(1);
        countries.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestHost.idle();
        assertEquals("DE", user().countryCode.get());
        assertEquals("Germany", text(profile, R.id.fragment_profile_country_value));

        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A few bytes are enough as the photo file, since only its path is handed to the fragment.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        profile.findViewById(R.id.fragment_profile_image).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChangeAvatarActivity.class.getName(), chooser.getComponent().getClassName());
        UserProfileFragment fragment = (UserProfileFragment) profile.getCurrentFragment();
        // The chooser itself is not run; its result goes straight to the fragment with request
        // code 128 and the photo path under "photoPath".
        fragment.onActivityResult(128, Activity.RESULT_OK, new Intent().putExtra("photoPath", photo.getPath()));
        // Once the upload has gone through, the avatar URL points at the local stub server.
        AppTestHost.waitFor(() -> user().avatarUrl.get().startsWith("http://127.0.0.1"));

        // Tearing the activity down keeps the typed first name and sends the edits; isDirty turns
        // false once the server has accepted them.
        controller.pause().stop().destroy();
        assertEquals("Dora", user().firstName.get());
        AppTestHost.waitFor(() -> !user().isDirty());
    }

    /** An edit whose upload failed when the profile closed is uploaded when it closes next time. */
    @Test
    public void profileEditOfAFailedUploadIsUploadedLater() throws Exception {
        AppTestHost.register("eli@example.org", "secret1", "Eli");
        AppTestHost.logIn(null, "eli@example.org", "secret1");
        final long id = user().id.get();
        Intent intent = DradatroEmptyFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), UserProfileFragment.class);
        ActivityController<DradatroEmptyFragmentActivity> first = Robolectric.buildActivity(DradatroEmptyFragmentActivity.class, intent).setup();
        ((EditText) first.get().findViewById(R.id.fragment_profile_first_name)).setText("Elia");
        // From here every request is answered with 503, so the upload on close fails.
        stub.server.setOutage(503);
        first.pause().stop().destroy();
        // The failure shows as an onError message under the "fitness_app" log tag; the outage ends
        // only after that, so the first upload has failed.
        AppTestHost.waitFor(() -> ShadowLog.getLogsForTag("fitness_app").stream().anyMatch(log -> log.msg.contains("onError")));
        stub.server.setOutage(0);

        // A second open and close, with no new edit, sends the pending first name.
        Robolectric.buildActivity(DradatroEmptyFragmentActivity.class, intent).setup().pause().stop().destroy();
        AppTestHost.waitFor(() -> "Elia".equals(stub.server.getUser(id).get("firstName").getAsString()));
    }

    @Test
    public void logoutFromTheProfileMenuForgetsTheUser() throws Exception {
        AppTestHost.register("fay@example.org", "secret1", "Fay");
        AppTestHost.logIn(null, "fay@example.org", "secret1");
        assertTrue(user().isUserLoggedIn());
        // the profile is the drawer's item 105 of the main screen, which binds the tracking service
        AppTestHost.bindTrackingService();
        NavigatorActivity navigator = Robolectric.buildActivity(NavigatorActivity.class).setup().get();
        // Item 105 opens the profile fragment, which is checked after idling.
        navigator.switchToItem(105, false, true, false);
        AppTestHost.idle();
        assertTrue(navigator.getCurrentFragment() instanceof UserProfileFragment);
        // Logout takes effect at once: the user is no longer logged in and the e-mail is empty.
        shadowOf(navigator).clickMenuItem(R.id.menu_profile_logout);
        assertFalse(user().isUserLoggedIn());
        assertEquals("", user().email.get());
    }
}
