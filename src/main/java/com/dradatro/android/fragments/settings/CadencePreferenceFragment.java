package com.dradatro.android.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.BluetoothConnectivitySettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Cadence settings: the speed and cadence sensor (Bluetooth Smart) on or off, and the cadence
 * zones.
 */
public class CadencePreferenceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_cadence, container, false);
        final BluetoothConnectivitySettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getSpeedCadenceBluetoothConnectivitySettings();
        final CheckBox device = (CheckBox) view.findViewById(R.id.fragment_settings_cadence_sensor);
        device.setChecked(settings.mode.get() != BluetoothConnectivitySettings.ConnectivityMode.DISABLED);
        device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.mode.set(device.isChecked() ? BluetoothConnectivitySettings.ConnectivityMode.BLE : BluetoothConnectivitySettings.ConnectivityMode.DISABLED);
            }
        });
        view.findViewById(R.id.fragment_settings_cadence_zones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingsActivity.createIntent(getActivity(), CadenceZonesPreferenceFragment.class));
            }
        });
        return view;
    }
}
