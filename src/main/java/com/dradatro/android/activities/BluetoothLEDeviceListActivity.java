package com.dradatro.android.activities;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.ble.AbstractBluetoothLEConnection;
import com.dradatro.android.ble.AbstractBluetoothLEDeviceDiscovery;
import com.dradatro.android.ble.BluetoothLEConnectionFactory;
import com.dradatro.android.ble.IBluetoothLEDiscoveryWatcher;
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Bluetooth Smart sensors of the type given in "BLE_SENSOR_TYPE" and lists them; a tap
 * returns the device's address in BluetoothDevice.EXTRA_DEVICE. Backing out cancels.
 */
public class BluetoothLEDeviceListActivity extends Activity implements IBluetoothLEDiscoveryWatcher {

    private final List<String> addresses = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView statusText;
    private AbstractBluetoothLEDeviceDiscovery discovery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_device_list);
        setResult(Activity.RESULT_CANCELED);
        statusText = (TextView) findViewById(R.id.ble_device_list_status);
        ListView list = (ListView) findViewById(R.id.ble_device_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra(BluetoothDevice.EXTRA_DEVICE, addresses.get(position));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });

        AbstractBluetoothLEConnection.BleSensorType sensorType = AbstractBluetoothLEConnection.BleSensorType.HEART_RATE;
        int type = getIntent().getIntExtra("BLE_SENSOR_TYPE", sensorType.asInt());
        for (AbstractBluetoothLEConnection.BleSensorType candidate : AbstractBluetoothLEConnection.BleSensorType.values()) {
            if (candidate.asInt() == type) {
                sensorType = candidate;
            }
        }
        statusText.setText(R.string.scan_for_devices);
        discovery = BluetoothLEConnectionFactory.getInstance().getBluetoothLEDeviceDiscovery(this, this, sensorType);
        discovery.startBluetoothLeDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (discovery != null) {
            discovery.cancelBluetoothLeDiscovery();
        }
    }

    @Override
    public void onDeviceDiscovered(final BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!addresses.contains(device.getAddress())) {
                    addresses.add(device.getAddress());
                    adapter.add(device.getName() != null ? device.getName() : device.getAddress());
                }
            }
        });
    }

    @Override
    public void onDiscoveryStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(addresses.isEmpty() ? R.string.ble_device_list_none_found : R.string.ble_device_list_choose);
            }
        });
    }
}
