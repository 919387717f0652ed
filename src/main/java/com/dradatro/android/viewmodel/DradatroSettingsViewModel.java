/*
 * Hands out one settings group per kind, each made on the first call to its getter and kept in a
 * field for every later call. The shared general and app settings fill fields inherited from the
 * common settings class with this app's subclasses and cast them back on return. Zone groups get
 * the application context, and interval settings get the user's unit system at the moment they are
 * made.
 */
package com.dradatro.android.viewmodel;

import android.content.Context;

import com.dradatro.android.common.viewmodel.SettingsViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.util.ExpertMode;

/**
 * The app's settings: the shared ones with this app's general and server settings, and the
 * groups only this app has (sensors, zones, voice feedback, live tracking, watches, expert mode).
 * Each group is made on first use; its values live in the stored settings, so they outlast a
 * restart.
 */
public class DradatroSettingsViewModel extends SettingsViewModel {

    /**
     * Each field is null until its getter first runs; read them only through the getters.
     */
    private ExpertMode expertMode;
    private HeartRateSettings heartRateSettings;
    private BluetoothConnectivitySettings speedCadenceBluetoothConnectivitySettings;
    private HeartRateZoneSettingsViewModel heartRateZoneSettings;
    private CadenceZoneSettingsViewModel cadenceZoneSettings;
    private IntervalSettings intervalSettings;
    private LiveTrackingSettings liveTrackingSettings;
    private DradatroVoiceFeedbackSettings voiceFeedbackSettings;
    private WatchSettingsViewModel watchSettingsViewModel;
    private EarthViewSettings earthViewSettings;

    /**
     * Uses the application context, so the zone groups made with it never get an activity's
     * context.
     */
    private static Context getContext() {
        return ViewModel.getInstance().getApplicationContext();
    }

    /**
     * The cast back holds only while this getter is what fills the inherited field; any other
     * general settings object stored there would make it throw ClassCastException.
     */
    @Override
    public DradatroGeneralSettings getGeneralSettings() {
        if (generalSettings == null) {
            generalSettings = new DradatroGeneralSettings();
        }
        return (DradatroGeneralSettings) generalSettings;
    }

    /**
     * Same pattern as getGeneralSettings, for the inherited app settings field.
     */
    @Override
    public DradatroAppSettings getAppSettings() {
        if (appSettings == null) {
            appSettings = new DradatroAppSettings();
        }
        return (DradatroAppSettings) appSettings;
    }

    /**
     * Synchronized on this object, so two threads calling at once still get one instance; the
     * group getters below follow the same rule.
     */
    public synchronized ExpertMode getExpertMode() {
        if (expertMode == null) {
            expertMode = new ExpertMode();
        }
        return expertMode;
    }

    public synchronized HeartRateSettings getHeartRateSettings() {
        if (heartRateSettings == null) {
            heartRateSettings = new HeartRateSettings();
        }
        return heartRateSettings;
    }

    /**
     * The prefix gives keys such as SpeedCadenceConnectivityMode and
     * SpeedCadencePreferredDeviceAddress, kept apart from the heart rate settings' own keys such
     * as HeartRateMode.
     */
    public synchronized BluetoothConnectivitySettings getSpeedCadenceBluetoothConnectivitySettings() {
        if (speedCadenceBluetoothConnectivitySettings == null) {
            speedCadenceBluetoothConnectivitySettings = new BluetoothConnectivitySettings("SpeedCadence");
        }
        return speedCadenceBluetoothConnectivitySettings;
    }

    /**
     * The stored zones of the user, or the defaults when none are stored (the settings load
     * themselves).
     */
    public synchronized HeartRateZoneSettingsViewModel getHeartRateZoneSettings() {
        if (heartRateZoneSettings == null) {
            heartRateZoneSettings = new HeartRateZoneSettingsViewModel(getContext());
        }
        return heartRateZoneSettings;
    }

    /**
     * The cadence group holds three bounds, 60, 75 and 90 by default, and reads and saves them for
     * the current user id.
     */
    public synchronized CadenceZoneSettingsViewModel getCadenceZoneSettings() {
        if (cadenceZoneSettings == null) {
            cadenceZoneSettings = new CadenceZoneSettingsViewModel(getContext());
        }
        return cadenceZoneSettings;
    }

    /**
     * The unit system is read only when the group is made; a later switch between metric and
     * imperial does not reach the kept instance.
     */
    public synchronized IntervalSettings getIntervalSettings() {
        if (intervalSettings == null) {
            intervalSettings = new IntervalSettings(getUserSettings().isMetric());
        }
        return intervalSettings;
    }

    public synchronized LiveTrackingSettings getLiveTrackingSettings() {
        if (liveTrackingSettings == null) {
            liveTrackingSettings = new LiveTrackingSettings();
        }
        return liveTrackingSettings;
    }

    public synchronized DradatroVoiceFeedbackSettings getVoiceFeedbackSettings() {
        if (voiceFeedbackSettings == null) {
            voiceFeedbackSettings = new DradatroVoiceFeedbackSettings();
        }
        return voiceFeedbackSettings;
    }

    public synchronized WatchSettingsViewModel getWatchSettingsViewModel() {
        if (watchSettingsViewModel == null) {
            watchSettingsViewModel = new WatchSettingsViewModel();
        }
        return watchSettingsViewModel;
    }

    public synchronized EarthViewSettings getEarthViewSettings() {
        if (earthViewSettings == null) {
            earthViewSettings = new EarthViewSettings();
        }
        return earthViewSettings;
    }
}
