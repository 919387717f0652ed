/*
 * Shows and edits wearable settings held in the orbit settings view model, using a master switch
 * plus two sections of checkables, one per device family. onViewCreated fetches the settings
 * object, sets the switch and redraws both sections from stored values. The handlers write
 * checkable states back into that object, then call syncWearableConnection, which either sets up
 * the connection and pushes settings to the connected device or disconnects. Each section is
 * visible only when the wearable is enabled and the connected device belongs to that section's
 * family. Views are bound in onCreateView and cleared in onDestroyView.
 */
package com.dradatro.android.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dradatro.android.common.util.WearableUtils.DeviceFamily;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.fragments.bolt.DradatroBasePreferenceFragment;
import com.dradatro.android.layout.CheckableFrameLayout;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.receiver.WearableControl;
import com.dradatro.android.viewmodel.BluetoothConnectivitySettings;
import com.dradatro.android.viewmodel.DradatroOrbitConnectSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class SettingsWearablesPreferenceFragment extends DradatroBasePreferenceFragment
{
    /**
     * Assigned in onViewCreated and read by every handler and update method; it must be set before
     * the switch is checked there, since that call can already fire onWearableCheckedChanged.
     */
    private DradatroOrbitConnectSettings orbitConnectSettings;

    @Bind(R.id.fragment_settings_wearable_enabled)
    SwitchCompat wearableEnabled;

    @Bind(R.id.fragment_settings_wearable_orbit)
    View orbitSettings;

    @Bind(R.id.fragment_settings_wearable_moment)
    View momentSettings;

    @Bind(R.id.fragment_settings_wearable_orbit_duration)
    CheckableFrameLayout orbitDurationCheckable;

    @Bind(R.id.fragment_settings_wearable_orbit_distance)
    CheckableFrameLayout orbitDistanceCheckable;

    @Bind(R.id.fragment_settings_wearable_orbit_pace)
    CheckableFrameLayout orbitPaceCheckable;

    @Bind(R.id.fragment_settings_wearable_orbit_avg_pace)
    CheckableFrameLayout orbitAvgPaceCheckable;

    @Bind(R.id.fragment_settings_wearable_orbit_avg_speed)
    CheckableFrameLayout orbitAvgSpeedCheckable;

    @Bind(R.id.fragment_settings_wearable_orbit_heartrate)
    CheckableFrameLayout orbitHeartrateCheckable;

    @Bind(R.id.fragment_settings_wearable_orbit_always_on)
    CheckableFrameLayout orbitAlwaysOnCheckable;

    @Bind(R.id.fragment_settings_wearable_orbit_calories)
    CheckableFrameLayout orbitCaloriesCheckable;

    @Bind(R.id.fragment_settings_wearable_moment_duration)
    CheckableFrameLayout momentDurationCheckable;

    @Bind(R.id.fragment_settings_wearable_moment_distance)
    CheckableFrameLayout momentDistanceCheckable;

    @Bind(R.id.fragment_settings_wearable_moment_clock)
    CheckableFrameLayout momentClockCheckable;

    @Bind(R.id.fragment_settings_wearable_moment_overlay)
    ImageView imgMomentOverlay;

    /**
     * Both hooks are empty because this screen is built from a layout and bound views rather than
     * from a preference resource.
     */
    @Override
    protected void injectPreferences()
    {
    }

    @Override
    protected void initializePreferences()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings_wearable, container, false);
        // Binding here, before onViewCreated, means the switch listener is already attached when
        // onViewCreated sets the switch state.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // unbind nulls every bound field, so the handlers and update methods may only run between
        // bind and this point.
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The handlers below write into this same settings object.
        orbitConnectSettings = DradatroViewModel.getInstance().getSettingsViewModel
                ().getWatchSettingsViewModel().getOrbitSettings();
        WearableControl wearableControl = WearableControl.getInstance(getActivity());
        DeviceFamily connectedDevice = wearableControl.getConnectedDeviceFamily();

        final boolean isWearableEnabled = orbitConnectSettings.enabled.get();
        // setChecked notifies the listener only when the state changes, so if the stored value
        // differs from the layout's initial state this call runs onWearableCheckedChanged, which
        // writes the same value back, redraws both sections and syncs the connection.
        wearableEnabled.setChecked(isWearableEnabled);

        // Both sections are redrawn explicitly because the listener above does not run when the
        // state is unchanged.
        updateMomentSettingsView();
        updateOrbitSettingsView();
    }

    /**
     * Redraws the orbit section from stored values: visibility first, then every checkable, so it
     * can be called after any settings change.
     */
    private void updateOrbitSettingsView()
    {
        DeviceFamily connectedDevice = WearableControl.getInstance(getActivity()).getConnectedDeviceFamily();

        boolean isWearableEnabled = orbitConnectSettings.enabled.get();
        // Example: enabled true with a moment device connected gives show false here, so the orbit
        // section is hidden while the moment section shows.
        boolean show = isWearableEnabled && connectedDevice == DeviceFamily.ORBIT;

        orbitSettings.setVisibility(show ? View.VISIBLE : View.GONE);

        orbitDurationCheckable.setChecked(orbitConnectSettings.duration.get());
        orbitDistanceCheckable.setChecked(orbitConnectSettings.distance.get());
        orbitPaceCheckable.setChecked(orbitConnectSettings.pace.get());
        orbitAvgPaceCheckable.setChecked(orbitConnectSettings.avgPace.get());
        orbitAvgSpeedCheckable.setChecked(orbitConnectSettings.avgSpeed.get());
        // The heart-rate box is shown checked only if the stored flag is on and heart rate is not
        // disabled, and it is greyed out when disabled; for example, stored true with mode
        // DISABLED displays unchecked and disabled while the stored value stays true.
        orbitHeartrateCheckable.setChecked(orbitConnectSettings.heartRate.get() && isHeartRateEnabled());
        orbitHeartrateCheckable.setEnabled(isHeartRateEnabled());
        orbitCaloriesCheckable.setChecked(orbitConnectSettings.calories.get());
        orbitAlwaysOnCheckable.setChecked(orbitConnectSettings.alwaysOn.get());
    }

    /**
     * True unless the heart-rate mode in the settings view model equals DISABLED; it is read fresh
     * on every call.
     */
    private static boolean isHeartRateEnabled()
    {
        return DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings()
                .mode.get() != com.dradatro.android.viewmodel.HeartRateSettings.HeartRateMode.DISABLED;
    }

    /**
     * Redraws the moment section and picks the overlay image from the stored moment mode.
     */
    private void updateMomentSettingsView()
    {
        DeviceFamily connectedDevice = WearableControl.getInstance(getActivity()).getConnectedDeviceFamily();

        boolean isWearableEnabled = orbitConnectSettings.enabled.get();
        boolean show = isWearableEnabled && connectedDevice == DeviceFamily.MOMENT;

        momentSettings.setVisibility(show ? View.VISIBLE : View.GONE);

        // moment modes: 0 = clock, 1 = duration, 2 = distance
        int momentMode = orbitConnectSettings.momentMode.get();

        // Example: mode 2 with metric units checks distance and shows the kilometre overlay;
        // imperial units show the mile overlay.
        if(momentMode == 2)
        {
            momentDistanceCheckable.setChecked(true);

            boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
            int imageResource = isMetric ? R.drawable.img_moment_overlay_km : R.drawable.img_moment_overlay_mi;
            imgMomentOverlay.setImageResource(imageResource);
        }
        else
        {
            momentDistanceCheckable.setChecked(false);
        }

        if(momentMode == 1)
        {
            momentDurationCheckable.setChecked(true);
            // Duration mode uses its own overlay, independent of the unit setting.
            imgMomentOverlay.setImageResource(R.drawable.img_moment_overlay_h);
        }
        else
        {
            momentDurationCheckable.setChecked(false);
        }

        if(momentMode == 0)
        {
            momentClockCheckable.setChecked(true);
            // Clock mode clears the overlay image entirely.
            imgMomentOverlay.setImageDrawable(null);
        }
    }

    @OnCheckedChanged(R.id.fragment_settings_wearable_enabled)
    public void onWearableCheckedChanged()
    {
        // The setting is written first because both update methods read enabled from the settings
        // object, not from the switch.
        orbitConnectSettings.enabled.set(wearableEnabled.isChecked());

        updateMomentSettingsView();
        updateOrbitSettingsView();

        // Sync runs last so the device receives the values just written.
        syncWearableConnection();
    }

    @OnClick({R.id.fragment_settings_wearable_moment_duration, R.id.fragment_settings_wearable_moment_distance, R.id.fragment_settings_wearable_moment_clock})
    public void onMomentSettingsChanged(View view)
    {
        // For any of the three bound views, exactly the matching box is checked and the other two
        // are cleared, giving radio-button behaviour.
        momentDurationCheckable.setChecked(view == momentDurationCheckable);
        momentDistanceCheckable.setChecked(view == momentDistanceCheckable);
        momentClockCheckable.setChecked(view == momentClockCheckable);

        // The numbers written here follow the mapping updateMomentSettingsView reads; any view
        // other than duration or distance falls into the else branch and selects clock (0).
        if(view == momentDurationCheckable)
        {
            orbitConnectSettings.momentMode.set(1);
        }
        else if(view == momentDistanceCheckable)
        {
            orbitConnectSettings.momentMode.set(2);
        }
        else
        {
            orbitConnectSettings.momentMode.set(0);
        }

        // Redrawing after the write updates the overlay image for the new mode.
        updateMomentSettingsView();
        syncWearableConnection();
    }

    @OnClick({R.id.fragment_settings_wearable_orbit_duration, R.id.fragment_settings_wearable_orbit_distance, R.id.fragment_settings_wearable_orbit_pace,
            R.id.fragment_settings_wearable_orbit_avg_pace, R.id.fragment_settings_wearable_orbit_avg_speed, R.id.fragment_settings_wearable_orbit_heartrate,
            R.id.fragment_settings_wearable_orbit_calories, R.id.fragment_settings_wearable_orbit_always_on})
    public void onOrbitSettingsChanged(View view)
    {
        // The handler toggles the clicked checkable itself, then copies the boxes into the
        // settings rather than only the clicked one, so the stored flags follow what is on screen.
        if (view instanceof Checkable)
        {
            ((Checkable)view).toggle();
        }

        orbitConnectSettings.duration.set(orbitDurationCheckable.isChecked());
        orbitConnectSettings.distance.set(orbitDistanceCheckable.isChecked());
        orbitConnectSettings.pace.set(orbitPaceCheckable.isChecked());
        orbitConnectSettings.avgPace.set(orbitAvgPaceCheckable.isChecked());
        orbitConnectSettings.avgSpeed.set(orbitAvgSpeedCheckable.isChecked());

        // Heart rate is stored only while heart rate is enabled; otherwise the box is forced
        // unchecked on screen, and skipping the write keeps the earlier stored choice from being
        // overwritten with false.
        if(isHeartRateEnabled())
        {
            orbitConnectSettings.heartRate.set(orbitHeartrateCheckable.isChecked());
        }

        orbitConnectSettings.calories.set(orbitCaloriesCheckable.isChecked());
        orbitConnectSettings.alwaysOn.set(orbitAlwaysOnCheckable.isChecked());

        syncWearableConnection();
    }

    /**
     * Decides from the stored settings and the currently connected device family whether the
     * wearable link should be active, then either runs connection setup with the remote-control
     * view model and pushes the settings for that family, or disconnects.
     */
    private void syncWearableConnection()
    {
        WearableControl wearableControl = WearableControl.getInstance(getActivity());
        DeviceFamily connectedDevice = WearableControl.getInstance(getActivity()).getConnectedDeviceFamily();

        if(orbitConnectSettings.isWearableEnabled(connectedDevice))
        {
            wearableControl.onConnectionEstablished(DradatroViewModel.getInstance().getRemoteControlViewModel());
            wearableControl.setWearableSettings(wearableControl.getConnectedDeviceFamily());
        }
        else
        {
            wearableControl.disconnect();
        }
    }
}
