/*
 * Edits cadence zone boundaries with a MultiPickerView. rebuildPicker turns the bounds stored in
 * CadenceZoneSettingsViewModel into picker items, one per zone plus a top zone. It runs when the
 * view is created, after a reset, and when a dialog using dismissListener closes. onDestroyView
 * reads the items back into a bounds list and saves it. Tapping the background or pressing back
 * closes an open picker.
 */
package com.dradatro.android.fragments.settings;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.fragments.bolt.SessionDetailCadenceRateFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.multipicker.MultiPickerItem;
import com.dradatro.android.ui.multipicker.MultiPickerView;
import com.dradatro.android.viewmodel.CadenceZoneSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

public class CadenceZonesPreferenceFragment extends DradatroBasePreferenceFragment {
    @Bind(R.id.settings_interval_zones_borders_picker_container)
    RelativeLayout pickerContainer;
    private MultiPickerView picker;
    private Handler handler;
    private ArrayList<MultiPickerItem> pickerItems;
    private CadenceZoneSettingsViewModel zoneSettings;
    /**
     * Rebuilds the picker from the stored bounds whenever a dialog this listener is attached to
     * closes.
     */
    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            rebuildPicker();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handler = new Handler();
        setHasOptionsMenu(true);
        // Fetched once; the same view-model object is read by rebuildPicker and written in
        // onDestroyView.
        zoneSettings = DradatroViewModel.getInstance().getSettingsViewModel().getCadenceZoneSettings();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_cadence_zones, container, false);
        // Binding must come before rebuildPicker, which adds the new picker to pickerContainer.
        ButterKnife.bind(this, v);
        rebuildPicker();
        return v;
    }

    @OnClick(R.id.fragment_cadence_zones_preference_fragment_parent)
    void parentClicked() {
        // picker is created in onCreateView, so it is set before any click on the bound parent
        // view can arrive.
        picker.dismissPicker();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_cadence_zone_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Restores the default bounds in the view model, then rebuilds so the picker shows
            // them; returning true marks the item handled.
            case R.id.menu_cadencezones_reset: {
                zoneSettings.resetZoneToDefaultZones();
                rebuildPicker();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    /**
     * Creates a new picker each time, with one item per stored bound using the colour and name at
     * the same index in SessionDetailCadenceRateFragment's arrays. For example, 3 bounds give
     * items 0 to 2 with colours[0..2], plus item 3 with the last colour and name and bound[2].
     * Needs at least one bound and arrays at least that long.
     */
    private void rebuildPicker() {
        picker = new MultiPickerView(getActivity());
        // Adding items is turned off so the item count matches the bound count plus one, which
        // onDestroyView depends on.
        picker.setAddItemEnabled(false);
        pickerItems = new ArrayList<>();

        Resources r = getResources();

        for (int i = 0; i < zoneSettings.getZoneBounds().size(); i++) {
            pickerItems.add(new MultiPickerItem(r.getColor(SessionDetailCadenceRateFragment.colors[i]),
                    getString(SessionDetailCadenceRateFragment.names[i]),
                    zoneSettings.getZoneBounds().get(i), 0));
        }

        // The extra top item reuses the last stored bound as its value; with an empty bounds list,
        // get(i - 1) throws.
        int i = zoneSettings.getZoneBounds().size();
        pickerItems.add(new MultiPickerItem(getResources().getColor(SessionDetailCadenceRateFragment.colors[SessionDetailCadenceRateFragment.colors.length - 1]),
                getString(SessionDetailCadenceRateFragment.names[SessionDetailCadenceRateFragment.names.length - 1]),
                zoneSettings.getZoneBounds().get(i - 1), 0));

        picker.setItems(pickerItems);
        // Bounds can be picked only within 0 to 160.
        picker.setMaxValue(160);
        picker.setMinValue(0);

        picker.initialize(getActivity());

        // Removes the previous picker first, so the container never holds more than one.
        pickerContainer.removeAllViews();
        pickerContainer.addView(picker);
    }

    @Override
    public void onDestroyView() {
        // unbind nulls pickerContainer, but pickerItems is still available for reading the edited
        // values below.
        super.onDestroyView();
        ButterKnife.unbind(this);

        // Leaves out the last item, the top zone added in rebuildPicker, and skips any add-item
        // placeholder. Four items therefore give three bounds, the same count that was read in.
        List<Integer> list = new ArrayList<>(pickerItems.size());
        for (int i = 0; i < pickerItems.size() - 1; i++) {
            MultiPickerItem item = pickerItems.get(i);
            if(!(item instanceof MultiPickerView.AddPickerItem)){
                list.add(item.getMajorIndex());
            }
        }

        zoneSettings.setZoneBounds(list);
        zoneSettings.save(getActivity());
    }

    @Override
    protected void initializePreferences() {
        //not used - nothing to do here
    }

    @Override
    protected void injectPreferences() {
        //not used - nothing to do here
    }

    @Override
    public void onStart() {
        super.onStart();

        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "settings_cadence_zones");
    }

    @Override
    public boolean onBackPressed() {
        // Returns what dismissPicker reports, or false before any picker exists.
        return picker != null ? picker.dismissPicker() : false;
    }

}
