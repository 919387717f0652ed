/*
 * Shows the units settings screen by inflating a single preference XML with no extra wiring, and
 * reports a "settings_units" screen view each time the fragment starts.
 */
package com.dradatro.android.fragments.settings;

import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;

public class UnitsPreferenceFragment extends DradatroBasePreferenceFragment {

    public UnitsPreferenceFragment() {

    }

    @Override
    protected void injectPreferences() {
        addPreferencesFromResource(R.xml.pref_units);
    }

    @Override
    protected void initializePreferences() {

    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "settings_units");
    }
}
