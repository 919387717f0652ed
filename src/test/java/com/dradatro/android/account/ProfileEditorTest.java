/*
 * Opens the profile settings fragment in an empty fragment host activity before each test, with
 * the shared user reset so every value starts at its default. Each test then works the editor
 * through its picker dialogs and calls fragment methods directly. The looper is idled before the
 * latest dialog is read, so pending UI work has run. Results are checked in the user settings read
 * through user().
 */
package com.dradatro.android.account;

import static com.dradatro.android.AppTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.ui.fragments.ProfileSettingsFragment;
import com.dradatro.android.mountainbike.lite.R;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The profile editor (one of the app's start features): height and weight from their pickers,
 * the unit switch, the birthday, and saving, which needs a valid birthday.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorTest {

    private DradatroEmptyFragmentActivity editor;
    private ProfileSettingsFragment fragment;

    private static AlertDialog latestDialog() {
        AppTestHost.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Before
    public void openEditor() {
        // Without the reset, a user left by another test would bring its height, weight and
        // birthday into this one.
        user().resetUser();
        Intent intent = DradatroEmptyFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), ProfileSettingsFragment.class);
        editor = Robolectric.buildActivity(DradatroEmptyFragmentActivity.class, intent).setup().get();
        fragment = (ProfileSettingsFragment) editor.getCurrentFragment();
    }

    @Test
    public void heightWeightAndBirthdayAreKeptThenSaved() {
        editor.findViewById(R.id.profile_height).performClick();
        AlertDialog metric = latestDialog();
        // The neutral button switches units, and the imperial picker then shown is fetched again
        // below.
        metric.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestHost.idle();
        assertFalse(user().isMetric());

        AlertDialog imperial = latestDialog();
        ((NumberPicker) imperial.findViewById(R.id.feetPicker)).setValue(6);
        ((NumberPicker) imperial.findViewById(R.id.inchesPicker)).setValue(0);
        imperial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestHost.idle();
        // 6 feet 0 inches is 72 inches, and 72 × 0.0254 m = 1.8288 m: height is stored in metres
        // whatever unit is shown.
        assertEquals(1.8288f, user().height.get(), 0.001f);
        assertEquals("6' 0''", ((TextView) editor.findViewById(R.id.profile_height)).getText().toString());

        editor.findViewById(R.id.profile_weight).performClick();
        AlertDialog weight = latestDialog();
        ((NumberPicker) weight.findViewById(R.id.weightPickerMajor)).setValue(80);
        ((NumberPicker) weight.findViewById(R.id.weightPickerMinor)).setValue(5);
        weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestHost.idle();
        // 80 on the major picker and 5 on the minor one give 80.5.
        assertEquals(80.5f, user().weight.get(), 0.001f);

        // The dialog is passed as null; the month is zero-based as in DatePickerDialog's listener,
        // so this is 14 July 1985.
        fragment.onDateSet(null, 1985, 6, 14);
        assertTrue(user().hasBirthday.get());
        assertTrue(fragment.saveProfile());
        // A successful save clears the default flags for height and weight.
        assertFalse(user().isDefaultHeight.get());
        assertFalse(user().isDefaultWeight.get());
    }

    @Test
    public void savingNeedsAValidBirthday() {
        // With no birthday set, saving is refused with a toast, and height keeps its default flag.
        assertFalse(fragment.saveProfile());
        assertEquals(editor.getString(R.string.profile_birthday_required), ShadowToast.getTextOfLatestToast());
        assertTrue(user().isDefaultHeight.get());

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // A birthday only a month back is still refused.
        fragment.onDateSet(null, lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1);
        assertFalse(fragment.saveProfile());
    }
}
