/*
 * Checks the rules behind the settings under Robolectric. These cover default zone bounds from age
 * and gender, the switch to the heart-rate reserve once a resting rate is set, and how moving one
 * zone bound pushes its neighbours. They also cover refused changes for Pro-locked and
 * social-sharing options, the offline map entry following stored tiles, the expert section, log
 * files sent as readable content, and the seek-bar dialog preference. Before and after each test
 * the PromotionHelper static instance is cleared by reflection, so a promotion one test adds is
 * not seen by another. Screens open through SettingsJobsTest's helpers, and pick adds the number
 * picker with its confirmation on top.
 */
package com.dradatro.android.settings;

import static com.dradatro.android.settings.SettingsJobsTest.button;
import static com.dradatro.android.AppTestHost.idle;
import static com.dradatro.android.settings.SettingsJobsTest.open;
import static com.dradatro.android.settings.SettingsJobsTest.screen;
import static com.dradatro.android.settings.SettingsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.common.ui.SeekBarDialogPreference;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.contentProvider.GeoInfoContentProvider;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.fragments.settings.ConnectionsPreferenceFragment;
import com.dradatro.android.fragments.settings.ExpertPreferenceFragment;
import com.dradatro.android.fragments.settings.HeartRateZonesPreferenceFragment;
import com.dradatro.android.fragments.settings.LiveTrackingPreferenceFragment;
import com.dradatro.android.fragments.settings.ActivityPreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.MapTileDeletingService;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.HeartRateZoneSettingsViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the settings rest on: zone bounds (defaults from age and gender, the resting heart
 * rate, the gap between bounds), locked and refused changes, the offline maps entry and the
 * seek-bar preference.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    /**
     * The shared user settings object, fetched again in setUp.
     */
    private User user;

    /**
     * The method runs both before and after each test, so the reset also leaves nothing behind for
     * other test classes.
     */
    @Before
    @After
    public void setUp() throws Exception {
        // the promotions are kept per application; a new test has a new one
        java.lang.reflect.Field promotions = PromotionHelper.class.getDeclaredField("instance");
        promotions.setAccessible(true);
        promotions.set(null, null);
        user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        user.id.set(42L);
    }

    private static HeartRateZoneSettingsViewModel zones() {
        return DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateZoneSettings();
    }

    /**
     * Opens the picker behind valueView, types the value, confirms, and then presses OK on the
     * dialog that follows. If no such second dialog appears, button returns null and the click
     * throws NullPointerException.
     */
    private static void pick(SettingsActivity settings, int valueView, String value) {
        settings.findViewById(valueView).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((net.simonvt.numberpicker.NumberPicker) picker.findViewById(R.id.single_number_picker)).getEditTextView().setText(value);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok)).performClick();
        idle();
    }

    /**
     * The walk is depth-first, so pickers are listed in layout order, which the tests index into;
     * a NumberPicker's own children are not searched.
     */
    private static void collectPickers(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPickers(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    @Test
    public void defaultZonesComeFromAgeAndGender() {
        java.util.Calendar birthday = java.util.Calendar.getInstance();
        // Forty years and one month ago, so the age is 40 whatever today's date is.
        birthday.add(java.util.Calendar.YEAR, -40);
        birthday.add(java.util.Calendar.MONTH, -1);
        user.birthday.set(birthday);
        // no resting heart rate: bounds 55 to 15 beats below the max
        zones().restHr = 0;
        user.gender.set("m");
        zones().resetZoneToDefaultZones();
        // 40 years: max 180 for a man, 171 for a woman
        assertEquals(Arrays.asList(125, 135, 145, 155, 165, 180), zones().getZoneBounds());
        user.gender.set("f");
        zones().resetZoneToDefaultZones();
        // The same offsets from 171 give 116 up to 156.
        assertEquals(Arrays.asList(116, 126, 136, 146, 156, 171), zones().getZoneBounds());
    }

    @Test
    public void restingHeartRateSwitchesToTheReserveAndKeepsMax20Above() {
        SettingsActivity settings = open(HeartRateZonesPreferenceFragment.class);
        pick(settings, R.id.settings_heart_rate_zones_max_hr_value, "190");
        pick(settings, R.id.settings_heart_rate_zones_rest_hr_value, "60");
        // The reserve is 190 - 60 = 130. The bounds are 60 plus 50, 60, 70, 80 and 90 percent of
        // it (125, 138, 151, 164, 177), then the max 190.
        assertEquals(Arrays.asList(125, 138, 151, 164, 177, 190), zones().getZoneBounds());

        // A resting rate of 180 leaves less than 20 below the max of 190, so the max is raised to
        // 180 + 20 = 200 and the resting rate is kept.
        pick(settings, R.id.settings_heart_rate_zones_rest_hr_value, "180");
        assertEquals(180, zones().restHr);
        assertEquals(200, zones().maxHr);
    }

    @Test
    public void aMovedBoundPushesItsNeighbours() {
        pick(open(HeartRateZonesPreferenceFragment.class), R.id.settings_heart_rate_zones_max_hr_value, "190");
        // A controller is kept, rather than using open, so this activity can be paused, stopped
        // and destroyed below.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), HeartRateZonesPreferenceFragment.class)).setup();
        List<NumberPicker> pickers = new ArrayList<>();
        collectPickers(controller.get().findViewById(R.id.settings_interval_zones_borders_picker_container), pickers);
        // a major and a minor picker per border; the second border is the top of the easy zone (145)
        NumberPicker easyTop = pickers.get(2);
        // The listener is called directly, as if the picker had scrolled from 145 to 160.
        shadowOf(easyTop).getOnValueChangeListener().onValueChange(easyTop, 145, 160);
        NumberPicker lowest = pickers.get(0);
        shadowOf(lowest).getOnValueChangeListener().onValueChange(lowest, 135, 170);
        // leaving the screen saves what the picker shows
        controller.pause().stop().destroy();
        // Raising the lowest bound to 170 pushes each bound above to at least one above the one
        // below it: 171, 172, 173. The bound 175 already clears 173 and stays, and the max of 190
        // is untouched.
        assertEquals(Arrays.asList(170, 171, 172, 173, 175, 190), zones().getZoneBounds());
    }

    @Test
    public void backClosesAnOpenPickerFirst() {
        SettingsActivity settings = open(HeartRateZonesPreferenceFragment.class);
        // The first value container in the border list; clicking it opens its picker.
        View bound = settings.findViewById(R.id.settings_interval_zones_borders_picker_container).findViewById(R.id.view_multi_picker_item_value_container);
        bound.performClick();
        assertEquals(View.VISIBLE, ((View) bound.findViewById(R.id.view_multi_picker_item_picker_major)).getVisibility());
        // The first back only closes the open picker and keeps the activity; the second one
        // finishes it.
        settings.onBackPressed();
        assertFalse(settings.isFinishing());
        assertEquals(View.GONE, ((View) bound.findViewById(R.id.view_multi_picker_item_picker_major)).getVisibility());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void lockedAutoPauseIsRefusedAndOffersPro() {
        DradatroBasePreferenceFragment overview = screen(open(ActivityPreferenceFragment.class));
        Preference autoPause = overview.findPreference("AutoPause");
        // The title ends with the Pro suffix while the feature is locked, and setUp has cleared
        // any promotion that could unlock it.
        assertTrue(autoPause.getTitle().toString().endsWith(RuntimeEnvironment.getApplication().getString(R.string.settings_pro_suffix)));
        tap(overview, "AutoPause");
        // The tap is refused: the box and the stored setting stay off, and another activity is
        // started (checked only as non-null).
        assertFalse(((CheckBoxPreference) autoPause).isChecked());
        assertFalse(DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().autoPause.get());
        assertNotNull(shadowOf(overview.getActivity()).getNextStartedActivity());
    }

    @Test
    public void sharingLiveSessionsNeedsFacebook() {
        DradatroBasePreferenceFragment liveTracking = screen(open(LiveTrackingPreferenceFragment.class));
        CheckBoxPreference share = (CheckBoxPreference) tap(liveTracking, "LivTrackingShareOnSocialNetworks");
        // Sharing is refused: the box and the stored flag stay off, and a dialog is left showing.
        assertFalse(share.isChecked());
        assertFalse(DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().allowShareOnSocialNetworks.get());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Cheering is refused too, with no dialog checked.
        CheckBoxPreference cheering = (CheckBoxPreference) tap(liveTracking, "CheeringEnabled");
        assertFalse(cheering.isChecked());
        assertFalse(DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().allowCheering.get());
    }

    @Test
    public void offlineMapsEntryShowsWhatIsStoredAndDeletesIt() throws Exception {
        // the tile store (a device starts it with the app's process)
        Robolectric.setupContentProvider(GeoInfoContentProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".contentProvider.GeoInfoDb");
        // offline maps come with Pro or a promotion
        PromotionHelper.getInstance(RuntimeEnvironment.getApplication()).addPromoFeatures(Collections.singletonMap("offlinemaps", -1L), -1L, null, null);
        DradatroBasePreferenceFragment overview = screen(open(SettingsJobsTest.screenClass("SettingsOverviewPreferenceFragment")));
        final Preference empty = overview.findPreference("pref_offline_map");
        // The summary is filled in later, so the test waits for it before reading.
        AppTestHost.waitFor(() -> empty.getSummary() != null);
        // maps is reassigned below, so the lambdas capture the final copies empty and stored
        // instead.
        Preference maps = empty;
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_saved_maps), maps.getSummary().toString());
        assertFalse(maps.isEnabled());

        ContentValues tile = new ContentValues();
        tile.put("tileId", 12345L);
        tile.put("provider", 1);
        tile.put("tileBlob", new byte[]{1, 2, 3});
        // One tile row is inserted through the content resolver.
        RuntimeEnvironment.getApplication().getContentResolver().insert(GeoInfoContentProvider.osmUri, tile);
        // A new activity is opened, so the entry reads the stored tiles afresh rather than keeping
        // its earlier state.
        SettingsActivity settings = open(SettingsJobsTest.screenClass("SettingsOverviewPreferenceFragment"));
        overview = screen(settings);
        final Preference stored = overview.findPreference("pref_offline_map");
        AppTestHost.waitFor(() -> stored.getSummary() != null);
        maps = stored;
        assertTrue(maps.isEnabled());
        assertTrue(maps.getSummary().toString().endsWith(settings.getString(R.string.tap_to_delete)));

        tap(overview, "pref_offline_map");
        // The deletion is started as a service; the shadow only records the intent.
        Intent delete = shadowOf(settings).getNextStartedService();
        assertEquals(MapTileDeletingService.class.getName(), delete.getComponent().getClassName());
    }

    @Test
    public void expertSectionOnlyInExpertMode() throws Exception {
        assertNull(screen(open(SettingsJobsTest.screenClass("SettingsOverviewPreferenceFragment"))).findPreference("expertMode"));
        DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().enabled.set(true);
        assertNotNull(screen(open(SettingsJobsTest.screenClass("SettingsOverviewPreferenceFragment"))).findPreference("expertMode"));
    }

    /** The expert screen sends the log files as content the receiving app is allowed to read. */
    @Test
    public void sentLogsAreContentTheReceiverMayRead() throws Exception {
        // One log file is written in the app's files directory for the screen to send.
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sampleappLog1.log");
        Files.write(log.toPath(), "ride started".getBytes("UTF-8"));
        SettingsActivity settings = open(ExpertPreferenceFragment.class);
        tap(screen(settings), "sendLogs");
        // The started activity's intent wraps the send intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> logs = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, logs.size());
        assertEquals("content", logs.get(0).getScheme());
        // The read grant lets the receiving app open the content URI without holding a permission
        // of its own.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the resolver shows it leads to the file written above.
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(logs.get(0));
        assertEquals("ride started", new String(in.readAllBytes(), "UTF-8"));
        in.close();
    }

    @Test
    public void wheelCircumferenceIsPickedOnASeekBar() {
        DradatroBasePreferenceFragment connections = screen(open(ConnectionsPreferenceFragment.class));
        tap(connections, "wheelCircumference");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        SeekBar seekBar = findSeekBar(dialog);
        // Progress 6 is expected to store "2290" as a string and to show it with " mm" in the
        // summary.
        seekBar.setProgress(6);
        assertEquals("2290", DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().wheelCircumference.get());
        assertEquals("2290 mm", connections.findPreference("wheelCircumference").getSummary().toString());
    }

    /** The seek-bar dialog base (no screen uses it): its bar, OK and cancel, no icon when none is set. */
    @Test
    public void seekBarDialogShowsItsBarAndHidesAMissingIcon() {
        DradatroBasePreferenceFragment connections = screen(open(ConnectionsPreferenceFragment.class));
        // The preference is built by hand with an empty attribute set and added to the connections
        // screen, so it can be tapped like any other entry.
        SeekBarDialogPreference level = new SeekBarDialogPreference(connections.getActivity(), Robolectric.buildAttributeSet().build());
        level.setKey("seekBarLevel");
        connections.getPreferenceScreen().addPreference(level);
        idle();
        tap(connections, "seekBarLevel");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.seek_bar_dialog_seek_bar));
        // No icon was set, so the icon view is GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.seek_bar_dialog_icon).getVisibility());
        assertEquals(connections.getString(android.R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(connections.getString(android.R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /**
     * Depth-first in child order; returns the first SeekBar found, or null if there is none.
     */
    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = findSeekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
