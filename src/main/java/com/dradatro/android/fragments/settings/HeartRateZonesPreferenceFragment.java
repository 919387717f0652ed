/*
 * Lets the user edit heart rate zone borders and their resting and maximum heart rates. onCreate
 * reads the shared zone settings and copies maxHr and restHr into local fields. onCreateView binds
 * the views, builds a MultiPickerView with one lowest bound and five coloured zones from the
 * settings' zone bounds, and fills the two rate labels. Picking a new rate writes it to both the
 * settings and the local field, keeps the two rates at least 20 apart, and shows the settings'
 * recalculation dialog; dismissing that dialog rebuilds the picker from the settings. The
 * adjustable bounds are written back and saved when the info screen opens and when the view is
 * destroyed.
 */
package com.dradatro.android.fragments.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.activities.HeartRateZoneBorderInfoActivity;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.fragments.HeartRatePickerFragment;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.multipicker.MultiPickerItem;
import com.dradatro.android.ui.multipicker.MultiPickerView;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.HeartRateZoneSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;

public class HeartRateZonesPreferenceFragment extends DradatroBasePreferenceFragment {
    @Bind({R.id.settings_interval_zones_borders_picker_container})
    RelativeLayout pickerContainer;
    @Bind({R.id.settings_heart_rate_zones_max_hr_value_label})
    TextView maxHrValueLabel;
    @Bind({R.id.settings_heart_rate_zones_rest_hr_value_label})
    TextView restHrValueLabel;
    private MultiPickerItem aerobicZoneItem;
    private MultiPickerItem anaerobicZoneItem;
    private MultiPickerItem easyZoneItem;
    private MultiPickerItem fatBurningZoneItem;
    private MultiPickerView.Bound lowestBoundItem;
    private Integer maxHr;
    private Integer restHr;
    private MultiPickerItem redlineZoneItem;
    private ArrayList<MultiPickerItem> pickerItems;
    private MultiPickerView pickerView;
    private HeartRateZoneSettingsViewModel heartRateZoneSettings;
    /**
     * Rebuilding on dismiss makes the picker show whatever bounds are in the settings once the
     * recalculation dialog closes. Both rate pickers share this listener.
     */
    private final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public final void onDismiss(DialogInterface dialog) {
            setupPickerView();
        }
    };
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is tied to the thread running onCreate, so results from the pickers'
        // ResultReceivers arrive there and may update views.
        this.handler = new Handler();
        setHasOptionsMenu(true);
        // This is the shared settings object. The rate pickers and the reset item write into it
        // directly, and saveZoneBounds fetches it again from the same source.
        this.heartRateZoneSettings = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateZoneSettings();
        this.maxHr = this.heartRateZoneSettings.maxHr;
        this.restHr = this.heartRateZoneSettings.restHr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_heart_rate_zones, container, false);
        ButterKnife.bind(this, view);
        setupPickerView();
        updateHrLabels();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_heart_rate_zone_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_heartratezones_info:
                // Saving first means the stored settings match the picker while the info activity
                // is in front.
                saveZoneBounds();
                Intent infoMapActivity = new Intent(getActivity(), HeartRateZoneBorderInfoActivity.class);
                getActivity().startActivity(infoMapActivity);
                break;
            case R.id.menu_heartratezones_reset:
                // After the reset, the local rates are read again and the picker and labels are
                // rebuilt. Both were copied from the settings and would otherwise still show the
                // old values.
                this.heartRateZoneSettings.resetZoneToDefaultZones();
                this.maxHr = this.heartRateZoneSettings.maxHr;
                this.restHr = this.heartRateZoneSettings.restHr;
                setupPickerView();
                updateHrLabels();
                break;
            default:
                // Items not handled here go to the base class, and its answer is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void updateHrLabels() {
        // Each label is a localised prefix, a space, and the formatted rate. For example, the max
        // label is the max_upper string followed by the formatted maxHr.
        this.maxHrValueLabel.setText(getString(R.string.max_upper) + " " + WorkoutResourceMapper.formatHeartRate(this.maxHr, getActivity()));
        this.restHrValueLabel.setText(getString(R.string.rest_upper) + " " + WorkoutResourceMapper.formatHeartRate(this.restHr, getActivity()));
    }

    private void setupPickerView() {
        // A new picker is built on every call instead of updating the old one. The container is
        // cleared before it is added, so only the newest picker is shown. The item fields are also
        // replaced, so saveZoneBounds reads the picker currently on screen.
        this.pickerView = new MultiPickerView(getActivity());
        this.pickerView.setCollapsible(false);
        this.pickerItems = new ArrayList<>();
        Resources res = getResources();
        // Settings bounds 0 to 4 map in order onto the lowest bound and the easy, fat burning,
        // aerobic and anaerobic items. The redline item gets a fixed 0, and saveZoneBounds does
        // not write it back.
        this.lowestBoundItem = this.pickerView.new Bound(this.heartRateZoneSettings.getZoneBound(0), 0);
        this.easyZoneItem = new MultiPickerItem(res.getColor(R.color.heart_rate_zone_easy),
                getString(R.string.heart_rate_zone_easy), this.heartRateZoneSettings.getZoneBound(1), 0);
        this.fatBurningZoneItem = new MultiPickerItem(res.getColor(R.color.heart_rate_zone_fatburning),
                getString(R.string.heart_rate_zone_fatburning), this.heartRateZoneSettings.getZoneBound(2), 0);
        this.aerobicZoneItem = new MultiPickerItem(res.getColor(R.color.heart_rate_zone_aerobic),
                getString(R.string.heart_rate_zone_aerobic), this.heartRateZoneSettings.getZoneBound(3), 0);
        this.anaerobicZoneItem = new MultiPickerItem(res.getColor(R.color.heart_rate_zone_anaerobic),
                getString(R.string.heart_rate_zone_anaerobic), this.heartRateZoneSettings.getZoneBound(4), 0);
        this.redlineZoneItem = new MultiPickerItem(res.getColor(R.color.heart_rate_zone_redline),
                getString(R.string.heart_rate_zone_redline), 0, 0);
        // The list runs from the lowest bound upward, the same order as the bound indexes used
        // here and in saveZoneBounds.
        this.pickerItems.add(this.lowestBoundItem);
        this.pickerItems.add(this.easyZoneItem);
        this.pickerItems.add(this.fatBurningZoneItem);
        this.pickerItems.add(this.aerobicZoneItem);
        this.pickerItems.add(this.anaerobicZoneItem);
        this.pickerItems.add(this.redlineZoneItem);
        this.pickerView.setItems(this.pickerItems);
        this.pickerView.setHeight(230);
        this.pickerView.setOffset(25);
        this.pickerView.init(getActivity());
        this.pickerContainer.removeAllViews();
        this.pickerContainer.addView(this.pickerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears only the view fields. saveZoneBounds reads the picker items, which are
        // plain fields, so it still works after this call.
        ButterKnife.unbind(this);
        saveZoneBounds();
    }

    /**
     * Each item's major index is stored under the same bound index it was read from in
     * setupPickerView. The whole settings object is then saved through the activity.
     */
    private void saveZoneBounds() {
        HeartRateZoneSettingsViewModel heartRateZones = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateZoneSettings();
        heartRateZones.setZoneBound(0, this.lowestBoundItem.getMajorIndex());
        heartRateZones.setZoneBound(1, this.easyZoneItem.getMajorIndex());
        heartRateZones.setZoneBound(2, this.fatBurningZoneItem.getMajorIndex());
        heartRateZones.setZoneBound(3, this.aerobicZoneItem.getMajorIndex());
        heartRateZones.setZoneBound(4, this.anaerobicZoneItem.getMajorIndex());
        heartRateZones.save(getActivity());
    }

    @Override
    protected void injectPreferences() {
    }

    @Override
    protected void initializePreferences() {
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().trackScreen(getActivity(), "settings_heart_rate_zones");
    }

    @Override
    public boolean onBackPressed() {
        // Once a picker exists, its handleBackPress result decides whether the back press is
        // consumed. Before the view is built, nothing is consumed.
        if (this.pickerView != null) {
            return this.pickerView.handleBackPress();
        }
        return false;
    }

    @OnClick({R.id.settings_heart_rate_zones_rest_hr_value})
    protected void pickRestHr() {
        // The receiver runs on this fragment's handler, and the picker opens at the rest rate
        // currently in the settings.
        HeartRatePickerFragment.newInstance(new ResultReceiver(this.handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // When there is no bundle, or the bundle has no heartRate entry, nothing changes.
                if (resultData != null && resultData.containsKey("heartRate")) {
                    int heartRate = resultData.getInt("heartRate");
                    HeartRateZonesPreferenceFragment.this.heartRateZoneSettings.restHr = heartRate;
                    HeartRateZonesPreferenceFragment.this.restHr = heartRate;
                    // keep the max heart rate at least 20 above the resting heart rate
                    if (HeartRateZonesPreferenceFragment.this.maxHr < heartRate + 20) {
                        // For example, resting 185 with max 200: 200 < 205, so max becomes 205 in
                        // both places.
                        HeartRateZonesPreferenceFragment.this.heartRateZoneSettings.maxHr = heartRate + 20;
                        HeartRateZonesPreferenceFragment.this.maxHr = heartRate + 20;
                    }
                    // Labels are updated right away. The picker is rebuilt only when this dialog
                    // is dismissed, through onDismissListener.
                    Dialog dialog = HeartRateZonesPreferenceFragment.this.heartRateZoneSettings.getRecalculationDialog(HeartRateZonesPreferenceFragment.this.getActivity());
                    dialog.setOnDismissListener(HeartRateZonesPreferenceFragment.this.onDismissListener);
                    DialogUtils.showDialog(HeartRateZonesPreferenceFragment.this.getActivity(), dialog);
                    HeartRateZonesPreferenceFragment.this.updateHrLabels();
                }
            }
        }, R.string.rest_upper, this.heartRateZoneSettings.restHr, 25, 210).show(getActivity().getFragmentManager(), "HeartRatePickerCommand");
    }

    @OnClick({R.id.settings_heart_rate_zones_max_hr_value})
    protected void pickMaxHr() {
        // Mirrors pickRestHr, but here the max rate is set and the resting rate is pushed down
        // when needed.
        HeartRatePickerFragment.newInstance(new ResultReceiver(this.handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                if (resultData != null && resultData.containsKey("heartRate")) {
                    int heartRate = resultData.getInt("heartRate");
                    HeartRateZonesPreferenceFragment.this.heartRateZoneSettings.maxHr = heartRate;
                    HeartRateZonesPreferenceFragment.this.maxHr = heartRate;
                    // keep the resting heart rate at least 20 below the max heart rate
                    if (HeartRateZonesPreferenceFragment.this.restHr > heartRate - 20) {
                        // For example, max 150 with resting 140: 140 > 130, so resting drops to
                        // 130 in both places.
                        HeartRateZonesPreferenceFragment.this.heartRateZoneSettings.restHr = heartRate - 20;
                        HeartRateZonesPreferenceFragment.this.restHr = heartRate - 20;
                    }
                    Dialog dialog = HeartRateZonesPreferenceFragment.this.heartRateZoneSettings.getRecalculationDialog(HeartRateZonesPreferenceFragment.this.getActivity());
                    dialog.setOnDismissListener(HeartRateZonesPreferenceFragment.this.onDismissListener);
                    DialogUtils.showDialog(HeartRateZonesPreferenceFragment.this.getActivity(), dialog);
                    HeartRateZonesPreferenceFragment.this.updateHrLabels();
                }
            }
        }, R.string.max_upper, this.heartRateZoneSettings.maxHr, 45, 230).show(getActivity().getFragmentManager(), "HeartRatePickerCommand");
    }

    @OnClick({R.id.fragment_cadence_zones_preference_fragment_parent})
    void parentClicked() {
        // A tap outside the picker is passed to it as a back press, and the result is ignored.
        this.pickerView.handleBackPress();
    }
}
