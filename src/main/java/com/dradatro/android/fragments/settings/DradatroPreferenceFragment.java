/*
 * Builds the main settings screen from pref_dradatro and decides which of three preferences (more
 * apps, gold overview, offline maps) stay on it. findPreferences fills a PreferenceRefs holder
 * from the screen, and bindPreferenceActions then removes each preference or attaches its click
 * action, based on the project configuration and gold state. Both helpers are static and get the
 * screen and activity as arguments, so the holder is the only state they share. They must run in
 * that order, which injectPreferences followed by initializePreferences provides.
 */
package com.dradatro.android.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.fragments.bolt.DradatroCrossPromoFragment;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.MapTileDeletingService;

public class DradatroPreferenceFragment extends DradatroBasePreferenceFragment {

    /**
     * Holder for the looked-up preferences; its fields are null until findPreferences fills them.
     */
    public static final class PreferenceRefs {
        public Preference offlineMapsPreference;
        public Preference goldOverviewPreference;
        public Preference moreAppsPreference;
    }

    /**
     * Filled in injectPreferences and read in initializePreferences.
     */
    private final PreferenceRefs prefs = new PreferenceRefs();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onSessionRunning() {      
    }
	
	@Override
	protected void initializePreferences() {
	    
		bindPreferenceActions(prefs, getPreferenceScreen(), getActivity());
	}

	@Override
	protected void injectPreferences() {
		
		addPreferencesFromResource(R.xml.pref_dradatro);
		findPreferences(prefs, getPreferenceScreen());
	}

    /**
     * refs must already be filled from the same screen. The more-apps listener is attached before
     * the cross-selling check, so it is set even when that preference is removed afterwards.
     */
    public static void bindPreferenceActions(
            final PreferenceRefs refs,
            final PreferenceScreen screen,
            final Activity activity) {

        refs.moreAppsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Opens the cross-promo fragment in an otherwise empty host activity, with
                // extraAfterSession set to true.
                final Intent intent = DradatroEmptyFragmentActivity.createIntent(activity, DradatroCrossPromoFragment.class);
                intent.putExtra("extraAfterSession", true);
                activity.startActivity(intent);

                return true;
            }
        });

        // Cast assumes the project configuration is a DradatroConfiguration.
        final DradatroConfiguration dradatroConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        // Gold overview is hidden when the feature is unavailable, or when upselling is disabled
        // for a non-gold user. For example, upselling disabled, a gold user and the feature
        // available keep the entry, and it opens the gold screen.
        if ((dradatroConfiguration.isGoldUpsellingDisabled() &&
                !GoldState.getInstance().isGoldUser()) ||
                !dradatroConfiguration.isGoldFeatureAvailable()) {
            screen.removePreference(refs.goldOverviewPreference);
        }
        else {
            refs.goldOverviewPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    GoldNavigation.startGoldActivity(activity, "settings", "settings", null);
                    return true;
                }
            });
        }

        // Offline maps stay only when the feature is both available and unlocked.
        if (!dradatroConfiguration.isOfflineMapsFeatureAvailable() ||
                !dradatroConfiguration.isOfflineMapsFeatureUnlocked()) {
            screen.removePreference(refs.offlineMapsPreference);
        }
        else {
            refs.offlineMapsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A click switches the summary to delete_saved_maps and starts
                    // MapTileDeletingService; nothing here restores the summary afterwards.
                    refs.offlineMapsPreference.setSummary(R.string.delete_saved_maps);
                    Intent intent = new Intent(activity, MapTileDeletingService.class);
                    activity.startService(intent);
                    return true;
                }
            });
        }

        // Removing the entry also drops the listener attached above from the screen.
        if (!ApplicationStatus.getInstance().getProjectConfiguration().isCrossSellingAllowed()) {
            screen.removePreference(refs.moreAppsPreference);
        }
    }

    /**
     * Keys must match pref_dradatro.xml. A missing key yields null.
     */
    public static void findPreferences(PreferenceRefs refs, PreferenceScreen screen) {
        refs.moreAppsPreference = screen.findPreference("MoreApps");
        refs.goldOverviewPreference = screen.findPreference("GoldOverview");
        refs.offlineMapsPreference = screen.findPreference("pref_offline_map");
	}

        @Override
        public void onStart() {
            super.onStart();
            // Reports a "settings" screen view each time the fragment starts.
            TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "settings");
        }
}
