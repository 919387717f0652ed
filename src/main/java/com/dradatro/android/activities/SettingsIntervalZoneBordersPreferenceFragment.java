/*
 * Builds one row for each entry of the interval settings' zone time array, each with a minute
 * picker and a second picker, and writes every picker change straight back into that entry in
 * milliseconds. The reset button restores the settings' defaults and then rebuilds the rows from
 * them. The rows therefore always show the shared settings object held by the view model
 * singleton.
 */
package com.dradatro.android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.IntervalSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Edits the pace borders (minutes and seconds per km or mi) between the interval intensity zones.
 */
public class SettingsIntervalZoneBordersPreferenceFragment extends BaseFragment {
    /**
     * Upper bound of the minute picker; a longer stored time is shown clipped to this many
     * minutes.
     */
    private static final int MAX_MINUTES = 30;
    private LinearLayout rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interval_zone_borders, container, false);
        rows = (LinearLayout) view.findViewById(R.id.fragment_interval_zone_borders_rows);
        view.findViewById(R.id.fragment_interval_zone_borders_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DradatroViewModel.getInstance().getSettingsViewModel().getIntervalSettings().setDefaultValues();
                showBorders();
            }
        });
        showBorders();
        return view;
    }

    private void showBorders() {
        // Cleared first so that a rebuild after reset does not append a second set of rows.
        rows.removeAllViews();
        final IntervalSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getIntervalSettings();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < settings.zoneTime.length; i++) {
            // Copied to a final local so the anonymous listener below can capture it.
            final int index = i;
            View row = inflater.inflate(R.layout.list_item_interval_zone_border, rows, false);
            ((TextView) row.findViewById(R.id.list_item_interval_zone_border_label)).setText(getString(R.string.zone_border, i + 1));
            final NumberPicker minutes = (NumberPicker) row.findViewById(R.id.list_item_interval_zone_border_minutes);
            final NumberPicker seconds = (NumberPicker) row.findViewById(R.id.list_item_interval_zone_border_seconds);
            // Stored values are milliseconds: 330000 ms gives 330 s, which the pickers show as 5
            // minutes and 30 seconds.
            long totalSeconds = (long) (settings.zoneTime[i].get() / 1000);
            minutes.setMinValue(0);
            minutes.setMaxValue(MAX_MINUTES);
            // A stored 40 minutes shows as 30, and the stored value stays at 40 minutes until one
            // of the row's pickers changes.
            minutes.setValue((int) Math.min(MAX_MINUTES, totalSeconds / 60));
            seconds.setMinValue(0);
            seconds.setMaxValue(59);
            seconds.setValue((int) (totalSeconds % 60));
            NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Both pickers share this listener, which reads both current values, so
                    // changing either one rewrites the whole time: 5 min and 30 s store 330000 ms.
                    settings.zoneTime[index].set((minutes.getValue() * 60 + seconds.getValue()) * 1000f);
                }
            };
            minutes.setOnValueChangedListener(listener);
            seconds.setOnValueChangedListener(listener);
            rows.addView(row);
        }
    }
}
