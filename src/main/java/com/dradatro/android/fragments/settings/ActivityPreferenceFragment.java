/*
 * Builds the activity settings screen from the pref_activities XML. injectPreferences inflates the
 * XML and findPreferences looks up five preferences by key into a PreferenceHolder.
 * initializePreferences then hands that holder to configurePreferences, which removes or locks
 * entries based on app settings and project configuration. Both static helpers work only on their
 * arguments and global singletons, and configurePreferences needs findPreferences to have filled
 * the holder first, because it uses the holder's fields directly.
 */
package com.dradatro.android.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.PreferenceUtil;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class ActivityPreferenceFragment extends DradatroBasePreferenceFragment {

    /**
     * Holds the looked-up preferences; each field stays null until findPreferences runs, and stays
     * null if its key is absent from the inflated screen.
     */
    public static final class PreferenceHolder {
        public Preference autoPause;
        public Preference liveTracking;
        public Preference voiceFeedback;
        public Preference allowStatistics;
        public Preference keepScreenOn;

    }

    /**
     * Shared between injectPreferences, which fills it, and initializePreferences, which reads it.
     */
    PreferenceHolder preferences = new PreferenceHolder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initializePreferences() {
        configurePreferences(this.preferences, this.getPreferenceScreen(), this.getSettingsActivity());
    }

    @Override
    protected void injectPreferences() {
        addPreferencesFromResource(R.xml.pref_activities);
        findPreferences(this.preferences, this.getPreferenceScreen());
    }

    /**
     * Nothing to do here: the auto pause listener checks whether a session is running each time a
     * change is attempted.
     */
    @Override
    protected void onSessionRunning() {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports a "settings" screen view each time the fragment starts, not only on first
        // creation.
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(this.getActivity(), "settings");
    }

    /**
     * Auto pause is removed from the screen when app settings disallow it. When it is allowed but
     * the feature is locked, its title gets a suffix and a listener vetoes every change. The
     * statistics entry is kept only for customization id 1.
     */
    public static void configurePreferences(final PreferenceHolder preferences, PreferenceScreen preferenceScreen, final SettingsActivity settingsActivity) {
        //auto pause
        if(!DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autoPauseAllowed.get()) {
            preferenceScreen.removePreference(preferences.autoPause);
        } else {
            // Captured as final so the change listener below can query unlock and session state at
            // the moment of each change.
            final DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
            if (!configuration.isAutoPauseFeatureUnlocked()) {
                PreferenceUtil.appendSuffixToTitle(preferences.autoPause);

                preferences.autoPause.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Checked again inside the listener, so a feature unlocked while this
                        // screen is open lets later changes through.
                        if (!configuration.isAutoPauseFeatureUnlocked()) {
                            // The upsell screen opens only when no session is running, but the
                            // change is rejected in both cases.
                            if (!configuration.isSessionRunning()) {
                                Intent intent = ProFeatureManager.getInstance().getIntentFactory().createUpsellIntent(settingsActivity,
                                        "settings",
                                        "autopause",
                                        ProFeature.autopause);
                                settingsActivity.startActivity(intent);
                            }
                            // Returning false keeps the stored auto pause value unchanged.
                            return false;
                        }
                        return true;
                    }
                });
            }
        }

        // For example, a customization id of 2 removes the statistics preference, while 1 keeps
        // it.
        if(ApplicationStatus.getInstance().getProjectConfiguration().getCustomizationId() != 1) {
            preferenceScreen.removePreference(preferences.allowStatistics);
        }
    }

    /**
     * Keys are case-sensitive and mixed in style, so they must match the XML exactly.
     * findPreference returns null for an unknown key.
     */
    public static void findPreferences(PreferenceHolder preferences, PreferenceScreen preferenceScreen) {
        preferences.autoPause = preferenceScreen.findPreference("AutoPause");
        preferences.liveTracking = preferenceScreen.findPreference("liveTrackingSettings");
        preferences.voiceFeedback = preferenceScreen.findPreference("voiceFeedbackSettings");
        preferences.allowStatistics = preferenceScreen.findPreference("AllowStatistics");
        preferences.keepScreenOn = preferenceScreen.findPreference("KeepScreenOn");
    }
}
