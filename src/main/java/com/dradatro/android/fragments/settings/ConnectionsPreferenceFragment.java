/*
 * Builds the connections settings screen on top of DradatroBasePreferenceFragment.
 * injectPreferences inflates pref_connections and stores three entries in a ConnectionPreferences
 * holder. initializePreferences then removes any of those entries whose feature this app lacks.
 * The two static helpers get the holder and the screen as arguments, so findPreferences has to run
 * before configurePreferences.
 */
package com.dradatro.android.fragments.settings;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Settings screen of the connections: social networks, heart rate and cadence sensors,
 * smartwatches and wearables, built from pref_connections.
 */
public class ConnectionsPreferenceFragment extends DradatroBasePreferenceFragment {

    /**
     * Keeps the entries that configurePreferences may remove; a field is null when its key is not
     * on the screen.
     */
    public static final class ConnectionPreferences {
        public Preference cadence;
        public Preference smartwatch;
        public Preference wearables;
    }

    private final ConnectionPreferences preferences = new ConnectionPreferences();

    @Override
    protected void injectPreferences() {
        // The XML is inflated first so that the lookups on the next line can find their keys on
        // the screen.
        addPreferencesFromResource(R.xml.pref_connections);
        findPreferences(preferences, getPreferenceScreen());
    }

    @Override
    protected void initializePreferences() {
        // The base onCreate calls this after injectPreferences, so the holder is already filled
        // here.
        configurePreferences(preferences, getPreferenceScreen(), getSettingsActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "settings_connections");
    }

    /**
     * Removes the entries of features this app does not offer; wearables connect over Bluetooth
     * Smart, so their entry goes on a phone without it.
     */
    public static void configurePreferences(ConnectionPreferences preferences, PreferenceScreen preferenceScreen, SettingsActivity settingsActivity) {
        DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        if (!configuration.isCadenceFeatureAvailable()) {
            // Removes the entry that findPreferences stored, which depends on injectPreferences
            // having run first.
            preferenceScreen.removePreference(preferences.cadence);
        }
        if (!configuration.isSmartwatchFeatureAvailable()) {
            preferenceScreen.removePreference(preferences.smartwatch);
        }
        // Only a device that reports NOT_SUPPORTED loses the wearables entry; every other
        // connection type keeps it.
        if (BluetoothLEConnectionFactory.getBLEConnectionTypeOfDevice(settingsActivity) == BluetoothLEConnectionFactory.BLEConnectionType.NOT_SUPPORTED) {
            preferenceScreen.removePreference(preferences.wearables);
        }
    }

    public static void findPreferences(ConnectionPreferences preferences, PreferenceScreen preferenceScreen) {
        // These keys have to match the ones in pref_connections.
        preferences.cadence = preferenceScreen.findPreference("cadenceSettings");
        preferences.smartwatch = preferenceScreen.findPreference("smartwatchSettings");
        preferences.wearables = preferenceScreen.findPreference("wearableSettings");
    }
}
