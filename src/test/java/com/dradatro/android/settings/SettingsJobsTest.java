/*
 * Walks through the settings as a user reaches them under Robolectric. Tests open SettingsActivity
 * from the drawer or for a named screen, then change preferences and read the stored values back
 * through the view models. They set heart-rate zones from a picked max heart rate, pair a BLE
 * heart-rate sensor through a simulated scan, and choose a power song from a fake music
 * ContentProvider. The static helpers, which SettingsRulesTest also imports, set the path each
 * test takes: build the activity from an intent and idle, take the preference fragment in the
 * content container, click a row by preference key, then find dialog buttons by their text.
 */
package com.dradatro.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.BluetoothLEDeviceListActivity;
import com.dradatro.android.activities.HeartRateZoneBorderInfoActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.activities.SettingsHeartRateActivity;
import com.dradatro.android.activities.SettingsPowerSongActivity;
import com.dradatro.android.events.system.PreStartSessionEvent;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.fragments.settings.ActivityPreferenceFragment;
import com.dradatro.android.fragments.settings.HeartRateZonesPreferenceFragment;
import com.dradatro.android.fragments.settings.UnitsPreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.HeartRateSettings;
import com.dradatro.android.viewmodel.HeartRateZoneSettingsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings jobs as the app reaches them: the drawer's settings row, each settings screen, a
 * change read back by the code that uses it, heart-rate zones from the max heart rate, pairing a
 * heart-rate sensor and the power song.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() {
        // Every test starts with user id 42 on the shared user settings object.
        DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.set(42L);
    }

    static SettingsActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle afterwards runs
        // work posted during startup before the caller inspects the screen.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AppTestHost.idle();
        return activity;
    }

    /** A settings screen by its name in fragments/settings. */
    static Class<?> screenClass(String name) throws ClassNotFoundException {
        // The class is loaded by name, so a missing screen throws ClassNotFoundException at run
        // time rather than failing compilation; everySettingsScreenOpens records that per screen.
        return Class.forName("com.dradatro.android.fragments.settings." + name);
    }

    public static SettingsActivity open(Class<?> screen) {
        // This goes through the same intent-based path as an activity started from the drawer, by
        // delegating to open(Intent).
        return open(SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), screen));
    }

    public static DradatroBasePreferenceFragment screen(SettingsActivity activity) {
        // The cast throws ClassCastException if the container holds another kind of fragment, and
        // the method returns null if it holds none.
        return (DradatroBasePreferenceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the entry of this key in the screen's list, as a finger would. */
    public static Preference tap(DradatroBasePreferenceFragment screen, String key) {
        // Assumes the fragment's root view is a ListView.
        ListView list = (ListView) screen.getView();
        // The loop walks the adapter rather than the visible children, so entries that are not
        // laid out on screen can still be found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // A fresh row view from the adapter is passed as the clicked view, with i as both
                // position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Idling here lets dialogs or activity starts caused by the click be in place when
                // the caller checks them.
                AppTestHost.idle();
                return (Preference) item;
            }
        }
        // A missing key fails the test instead of returning null.
        throw new AssertionError("no entry " + key);
    }

    public static Button button(View root, String text) {
        // contentEquals compares the button's CharSequence text with the string whatever
        // CharSequence type the text is.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        // The search is depth-first in child order and returns the first match.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = button(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no Button in the tree has that text; callers click the result
        // directly, so a missing button surfaces as a NullPointerException.
        return null;
    }

    @Test
    public void drawerSettingsRowOpensTheOverviewAndItsScreens() throws Exception {
        // the home screen binds the tracking service
        AppTestHost.bindTrackingService();
        NavigatorActivity navigator = AppTestHost.startLoggedIn();
        // Under Robolectric the click only records the started intent; the settings activity is
        // then built by hand from that intent.
        navigator.findViewById(R.id.drawer_settings_item).performClick();
        Intent started = shadowOf(navigator).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = open(started);
        DradatroBasePreferenceFragment overview = screen(settings);
        assertEquals(screenClass("SettingsOverviewPreferenceFragment"), overview.getClass());
        // logged in: the profile entry stays, the login entry is gone
        assertNotNull(overview.findPreference("UserProfile"));
        assertEquals(null, overview.findPreference("login"));

        // Tapping an overview entry starts another activity whose "fragment" extra names the
        // screen class, and that name is read back here.
        tap(overview, "Units");
        Intent units = shadowOf(settings).getNextStartedActivity();
        assertEquals(UnitsPreferenceFragment.class.getName(), units.getStringExtra("fragment"));
        tap(overview, "heartRateSettings");
        // The class is compared by its name string because it is not imported here.
        assertEquals("com.dradatro.android.fragments.settings.HeartRatePreferenceFragment",
                shadowOf(settings).getNextStartedActivity().getStringExtra("fragment"));
    }

    @Test
    public void everySettingsScreenOpens() throws Exception {
        List<String> notShown = new ArrayList<>();
        // Each name is loaded by reflection and opened. A screen counts as shown only if the
        // fragment in the container has that simple name and has a view.
        for (String name : Arrays.asList("PersonalPreferenceFragment", "ActivityPreferenceFragment", "UnitsPreferenceFragment",
                "ConnectionsPreferenceFragment", "DradatroPreferenceFragment", "ExpertPreferenceFragment", "LiveTrackingPreferenceFragment",
                "SocialNetworkPreferenceFragment", "SettingsWearablesPreferenceFragment", "SettingsWatchPreferenceFragment",
                "SoYouLikeDradatroPreferenceFragment", "DradatroDradatroPreferenceFragment", "HeartRateZonesPreferenceFragment",
                "CadenceZonesPreferenceFragment")) {
            try {
                Fragment shown = screen(open(screenClass(name)));
                if (!shown.getClass().getSimpleName().equals(name) || shown.getView() == null) {
                    notShown.add(name);
                }
            } catch (Exception | Error e) {
                notShown.add(name + ": " + e);
            }
        }
        // Comparing with an empty list makes a failure list every screen that did not open, not
        // just the first.
        assertEquals(new ArrayList<String>(), notShown);
    }

    @Test
    public void changesAreStoredAndReadByTheirUsers() {
        // isCountDown follows the stored countdown setting: true by default, and false once the
        // box is unticked below.
        assertTrue(new PreStartSessionEvent().isCountDown());
        CheckBoxPreference countdown = (CheckBoxPreference) tap(screen(open(ActivityPreferenceFragment.class)), "CountdownOnStart");
        assertFalse(countdown.isChecked());
        assertFalse(new PreStartSessionEvent().isCountDown());

        assertTrue(DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
        tap(screen(open(UnitsPreferenceFragment.class)), "UnitSystemDistance");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1, the second choice in the unit list, is expected to turn metric off; a null
        // view is passed for the click.
        dialog.getListView().performItemClick(null, 1, 1);
        AppTestHost.idle();
        assertFalse(DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
    }

    @Test
    public void heartRateZonesFollowTheMaxHeartRate() {
        SettingsActivity settings = open(HeartRateZonesPreferenceFragment.class);
        settings.findViewById(R.id.settings_heart_rate_zones_max_hr_value).performClick();
        AppTestHost.idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((net.simonvt.numberpicker.NumberPicker) picker.findViewById(R.id.single_number_picker)).getEditTextView().setText("190");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestHost.idle();
        // the recalculation question: yes
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok)).performClick();
        AppTestHost.idle();

        HeartRateZoneSettingsViewModel zones = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateZoneSettings();
        assertEquals(190, zones.maxHr);
        // The bounds are 190 minus 55, 45, 35, 25 and 15, followed by 190 itself.
        assertEquals(Arrays.asList(135, 145, 155, 165, 175, 190), zones.getZoneBounds());
        assertTrue(((TextView) settings.findViewById(R.id.settings_heart_rate_zones_max_hr_value_label)).getText().toString().contains("190"));

        // the info screen shows the ranges of the zones just set
        Activity info = Robolectric.buildActivity(HeartRateZoneBorderInfoActivity.class).setup().get();
        String easy = ((TextView) info.findViewById(R.id.activity_heart_rate_zone_borders_easy_label)).getText().toString();
        // The easy zone runs from its bound 135 to one below the next bound, 144; the label text
        // doubles as the failure message.
        assertTrue(easy, easy.contains("135") && easy.contains("144"));
        View description = info.findViewById(R.id.activity_heart_rate_zone_borders_easy_decription);
        // Tapping the zone row must make its description visible.
        info.findViewById(R.id.heart_rate_zone_border_easy).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
    }

    @Test
    public void heartRateSensorIsPairedOverBluetoothSmart() {
        // The BLE feature and an enabled adapter are set first, so the screen lists the BLE mode
        // first, as asserted below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        SettingsHeartRateActivity settings = Robolectric.buildActivity(SettingsHeartRateActivity.class).setup().get();
        ListView types = (ListView) settings.findViewById(R.id.connection_types);
        assertEquals(HeartRateSettings.HeartRateMode.BLE, types.getAdapter().getItem(0));
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);

        // Choosing BLE starts the device list activity, which is built here from that very intent.
        Intent scan = shadowOf(settings).getNextStartedActivity();
        assertEquals(BluetoothLEDeviceListActivity.class.getName(), scan.getComponent().getClassName());
        BluetoothLEDeviceListActivity list = Robolectric.buildActivity(BluetoothLEDeviceListActivity.class, scan).setup().get();
        BluetoothDevice belt = adapter.getRemoteDevice("00:11:22:33:44:55");
        // A scan result is fed straight into the first registered LE scan callback, with RSSI -50
        // and an empty scan record. This only works if the list screen has started a scan.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(belt, -50, new byte[0]);
        AppTestHost.idle();
        ListView found = (ListView) list.findViewById(R.id.ble_device_list);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertTrue(list.isFinishing());
        // The list screen's result is handed back by hand with receiveResult, because the two
        // activities here were built separately.
        shadowOf(settings).receiveResult(scan, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        HeartRateSettings stored = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings();
        assertEquals(HeartRateSettings.HeartRateMode.BLE, stored.mode.get());
        // The stored address is the one given to getRemoteDevice above.
        assertEquals("00:11:22:33:44:55", stored.preferredDeviceAddress.get());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.connection_details).getVisibility());
    }

    @Test
    public void powerSongChoiceIsKept() throws Exception {
        // The fake provider is registered under the authority "media", the one MediaStore content
        // URIs use, so the screen's music queries reach it.
        Robolectric.setupContentProvider(MusicLibrary.class, "media");
        // what the system grants for reading music (Android 13 on; the storage permission no longer is)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        SettingsPowerSongActivity activity = Robolectric.buildActivity(SettingsPowerSongActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_settings_powersong_list);
        // The adapter appears only once the music has been read, so the test waits for it before
        // clicking.
        AppTestHost.waitFor(() -> list.getAdapter() != null);
        // Three taps each go down one level. Every level must hold a single row, because the short
        // song is left out and both songs share the same artist and album.
        for (int level = 0; level < 3; level++) {
            assertEquals(1, list.getAdapter().getCount());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        }
        assertTrue(activity.isFinishing());
        // The display name joins the artist, album and title of the Uphill row with " - ".
        assertEquals("Rider Band - Trails - Uphill", DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongDisplayName.get());
        assertEquals("/music/uphill.mp3", DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongPathAndFile.get());

        SettingsPowerSongActivity again = Robolectric.buildActivity(SettingsPowerSongActivity.class).setup().get();
        // A new activity shows the kept choice, so the choice outlives the first screen.
        assertEquals("Rider Band - Trails - Uphill", ((TextView) again.findViewById(R.id.activity_settings_powersong_current)).getText().toString());
    }

    /** Back while no music was read (reading it not allowed) closes the screen. */
    @Test
    public void backBeforeTheMusicIsReadClosesThePowerSongScreen() {
        SettingsPowerSongActivity activity = Robolectric.buildActivity(SettingsPowerSongActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The phone's music: one song long enough to be offered, one too short. */
    public static class MusicLibrary extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A query with a projection gets an empty cursor with those columns; only a null
            // projection returns the two songs.
            if (projection != null) {
                return new MatrixCursor(projection);
            }
            // The column names follow MediaStore's audio columns, with _data as the file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"title", "title_key", "artist", "artist_key", "album", "album_key",
                    "album_id", "duration", "is_music", "_data"});
            cursor.addRow(new Object[]{"Uphill", "uphill", "Rider Band", "rider", "Trails", "trails", 7L, 200000L, 1, "/music/uphill.mp3"});
            // Durations are in milliseconds: Jingle's 5000 is the too-short song, while Uphill's
            // 200000 is offered.
            cursor.addRow(new Object[]{"Jingle", "jingle", "Rider Band", "rider", "Trails", "trails", 7L, 5000L, 1, "/music/jingle.mp3"});
            return cursor;
        }

        /**
         * getType, insert, delete and update do nothing; the tests only query.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
