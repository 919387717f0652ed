/*
 * Shows the heart rate settings screen and opens one further screen for each of its two entries
 * when tapped. The sensor entry starts its own activity, while the zones entry is shown through
 * SettingsActivity with the zones fragment class as argument.
 */
package com.dradatro.android.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.activities.SettingsHeartRateActivity;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Heart rate settings: the heart rate sensor and the heart rate zones.
 */
public class HeartRatePreferenceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings_heart_rate, container, false);
        view.findViewById(R.id.fragment_settings_heart_rate_sensor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsHeartRateActivity.class));
            }
        });
        view.findViewById(R.id.fragment_settings_heart_rate_zones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zones screen has no activity of its own; SettingsActivity.createIntent is
                // given HeartRateZonesPreferenceFragment.class to build the intent.
                startActivity(SettingsActivity.createIntent(getActivity(), HeartRateZonesPreferenceFragment.class));
            }
        });
        return view;
    }
}
