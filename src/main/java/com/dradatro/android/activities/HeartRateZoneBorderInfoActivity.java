/*
 * Screen that shows the five heart-rate zones from the shared settings, each as a label plus a
 * description that expands on tap. onCreate sets the layout and binds views through ButterKnife,
 * which also wires the row clicks. onResume refreshes the labels from the current zone bounds each
 * time the screen returns, so changes made elsewhere appear. Each row click toggles its
 * description between shown and gone, and the home button finishes the activity.
 */
package com.dradatro.android.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.HeartRateZoneSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Bound fields are package-private so the generated binder in the same package can assign and
 * clear them.
 */
public class HeartRateZoneBorderInfoActivity extends BaseActivity {
    @Bind({R.id.activity_heart_rate_zone_borders_red_line_label})
    TextView redLineLabel;
    @Bind({R.id.activity_heart_rate_zone_borders_red_line_description})
    TextView redLineDescription;
    @Bind({R.id.activity_heart_rate_zone_borders_anaerobic_label})
    TextView anaerobicLineLabel;
    @Bind({R.id.activity_heart_rate_zone_borders_anaerobic_details})
    TextView anaerobicLineDescription;
    @Bind({R.id.activity_heart_rate_zone_borders_aerobic_label})
    TextView aerobicLineLabel;
    @Bind({R.id.activity_heart_rate_zone_borders_aerobic_description})
    TextView aerobicLineDescription;
    @Bind({R.id.activity_heart_rate_zone_borders_fat_burning_label})
    TextView fatBurningLineLabel;
    @Bind({R.id.activity_heart_rate_zone_borders_fat_burning_description})
    TextView fatBurningLineDescription;
    @Bind({R.id.activity_heart_rate_zone_borders_easy_label})
    TextView easyLineLabel;
    @Bind({R.id.activity_heart_rate_zone_borders_easy_decription})
    TextView easyLineDescription;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_heart_rate_zone_border_info);
        // Must follow setContentLayout, because binding looks up views in the layout that was just
        // set; the activity acts as both target and view source.
        ButterKnife.bind(this, this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen from another one reports the view
        // again.
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(this, "settings_heart_rate_zones_overview");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The action-bar up arrow enabled in onCreate just closes this screen.
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeartRateZoneSettingsViewModel heartRateZoneSettings = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateZoneSettings();
        this.redLineLabel.setText(WorkoutResourceMapper.formatHeartRate(heartRateZoneSettings.getZoneBound(4), this));
        this.anaerobicLineLabel.setText(WorkoutResourceMapper.formatHeartRateRange(heartRateZoneSettings.getZoneBound(3), heartRateZoneSettings.getZoneBound(4) - 1, this));
        this.aerobicLineLabel.setText(WorkoutResourceMapper.formatHeartRateRange(heartRateZoneSettings.getZoneBound(2), heartRateZoneSettings.getZoneBound(3) - 1, this));
        this.fatBurningLineLabel.setText(WorkoutResourceMapper.formatHeartRateRange(heartRateZoneSettings.getZoneBound(1), heartRateZoneSettings.getZoneBound(2) - 1, this));
        this.easyLineLabel.setText(WorkoutResourceMapper.formatHeartRateRange(heartRateZoneSettings.getZoneBound(0), heartRateZoneSettings.getZoneBound(1) - 1, this));
    }

    /**
     * Invoked through the generated binder's click listener on the red-line row; the other four
     * handlers follow the same pattern.
     */
    @OnClick({2131755232})
    public void onRedLineSelected() {
        toggleVisibility(this.redLineDescription);
    }

    @OnClick({2131755229})
    public void onAnaerobicLineSelected() {
        toggleVisibility(this.anaerobicLineDescription);
    }

    @OnClick({2131755226})
    public void onAerobicLineSelected() {
        toggleVisibility(this.aerobicLineDescription);
    }

    @OnClick({2131755223})
    public void onFatBurningLineSelected() {
        toggleVisibility(this.fatBurningLineDescription);
    }

    @OnClick({2131755220})
    public void onEasyLineSelected() {
        toggleVisibility(this.easyLineDescription);
    }

    /**
     * Flips between GONE and VISIBLE. Any visibility other than GONE counts as shown, so an
     * INVISIBLE view becomes GONE on the first tap.
     */
    private static void toggleVisibility(View view) {
        int visibility;
        if (view.getVisibility() == View.GONE) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        view.setVisibility(visibility);
    }
}
