/*
 * Sets up the speed and cadence sensor and opens the cadence zones. The checkbox shows whether the
 * sensor's connectivity mode is anything but DISABLED. Ticking it starts the BLE device list for
 * SPEED_CADENCE sensors; unticking disables the sensor at once. Only a device returned to
 * onActivityResult stores its address, switches the mode to BLE and fires a sensor configuration
 * event. Otherwise the checkbox is cleared again.
 */
package com.dradatro.android.fragments.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dradatro.android.activities.BluetoothLEDeviceListActivity;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.viewmodel.BluetoothConnectivitySettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Cadence settings: the speed and cadence sensor (Bluetooth Smart), chosen in the BLE device list
 * when ticked, or off, and the cadence zones.
 */
public class CadencePreferenceFragment extends BaseFragment {
    /**
     * Links startActivityForResult to the check in onActivityResult.
     */
    private static final int REQUEST_CONNECT_DEVICE = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_cadence, container, false);
        final BluetoothConnectivitySettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getSpeedCadenceBluetoothConnectivitySettings();
        final CheckBox device = (CheckBox) view.findViewById(R.id.fragment_settings_cadence_sensor);
        // Any mode other than DISABLED counts as connected, not only BLE.
        device.setChecked(settings.mode.get() != BluetoothConnectivitySettings.ConnectivityMode.DISABLED);
        device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before its click listener runs, so checked here means the
                // user has just ticked it.
                if (device.isChecked()) {
                    Intent scan = new Intent(getActivity(), BluetoothLEDeviceListActivity.class);
                    scan.putExtra("BLE_SENSOR_TYPE", AbstractBluetoothLEConnection.BleSensorType.SPEED_CADENCE.asInt());
                    // The box stays ticked while the list is open; onActivityResult then settles
                    // its state.
                    startActivityForResult(scan, REQUEST_CONNECT_DEVICE);
                } else {
                    // Only the mode changes. The stored preferred device address is kept.
                    settings.mode.set(BluetoothConnectivitySettings.ConnectivityMode.DISABLED);
                }
            }
        });
        view.findViewById(R.id.fragment_settings_cadence_zones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the zones screen in a settings activity, by passing the fragment class.
                startActivity(SettingsActivity.createIntent(getActivity(), CadenceZonesPreferenceFragment.class));
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONNECT_DEVICE) {
            // A cancelled list, or one returning no data, leaves the settings as they were and
            // unticks the box.
            boolean chosen = resultCode == Activity.RESULT_OK && data != null;
            if (chosen) {
                BluetoothConnectivitySettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getSpeedCadenceBluetoothConnectivitySettings();
                // The device address is read as a string from the EXTRA_DEVICE extra of the
                // result.
                settings.preferredDeviceAddress.set(data.getStringExtra(BluetoothDevice.EXTRA_DEVICE));
                settings.mode.set(BluetoothConnectivitySettings.ConnectivityMode.BLE);
                // Announces the new speed and cadence source for the cadence category.
                EventManager.getInstance().fire(new SensorConfigurationChangedEvent(Sensor.SourceType.SPEED_CADENCE_SENSOR, Sensor.SourceCategory.CADENCE));
            }
            ((CheckBox) getView().findViewById(R.id.fragment_settings_cadence_sensor)).setChecked(chosen);
        }
        // Passed to the superclass for every request code, this one included.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
