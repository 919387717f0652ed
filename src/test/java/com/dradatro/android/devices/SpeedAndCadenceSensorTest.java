/*
 * Checks speed and cadence data at two levels. The first test pairs a BLE sensor through the
 * settings screen and the device list, then waits for its values to reach a running session. The
 * second feeds measurement packets straight into SpeedAndCadenceSensor and inspects the samples it
 * publishes to its subscribers. @Before enables Bluetooth and starts the tracking service through
 * SessionHost, and @After destroys the service, so both tests run with it up.
 */
package com.dradatro.android.devices;

import static com.dradatro.android.AppTestHost.idle;
import static com.dradatro.android.AppTestHost.waitFor;
import static com.dradatro.devicestandins.BleSensorStandIn.speedAndCadenceMeasurement;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.dradatro.android.activities.BluetoothLEDeviceListActivity;
import com.dradatro.android.activities.SettingsActivity;
import com.dradatro.android.ble.internal.sensor.data.CombinedBikeData;
import com.dradatro.android.events.sensor.SpeedAndCadenceSampleEvent;
import com.dradatro.android.fragments.settings.CadencePreferenceFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.sensor.cadence.SpeedAndCadenceSensor;
import com.dradatro.devicestandins.BleSensorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gueei.binding.Observer;

@RunWith(RobolectricTestRunner.class)
public class SpeedAndCadenceSensorTest {
    /**
     * Address that BleHost places the sensor under; the scan below reports the device created for
     * it.
     */
    private static final String SENSOR = "C0:FF:EE:00:00:02";
    private Application app;
    private SessionHost host;

    @Before
    public void startTracking() {
        app = RuntimeEnvironment.getApplication();
        BleHost.enableBluetooth(app);
        host = new SessionHost();
    }

    @After
    public void stopTracking() {
        host.stop();
    }

    @Test
    public void sensorValuesReachTheRunningSession() throws Exception {
        BleSensorStandIn sensor = BleSensorStandIn.speedCadenceSensor("Acme", "1.0", 60);
        BluetoothDevice device = BleHost.place(SENSOR, "Acme SC", sensor);
        // Settings, speed and cadence: ticking the sensor opens the BLE device list, which finds it
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.createIntent(app, CadencePreferenceFragment.class)).setup().get();
        idle();
        settings.findViewById(R.id.fragment_settings_cadence_sensor).performClick();
        // The click starts the device list rather than showing it, so the intent is read from the
        // settings shadow and the activity is built from it by hand.
        Intent scan = shadowOf(settings).getNextStartedActivity();
        BluetoothLEDeviceListActivity list = Robolectric.buildActivity(BluetoothLEDeviceListActivity.class, scan).setup().get();
        // Delivers a scan hit for the device to the first LE scan callback the list registered,
        // with an RSSI of -50 and an empty scan record; idle then lets the list's adapter show the
        // device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().iterator().next().onLeScan(device, -50, new byte[0]);
        idle();
        ListView found = (ListView) list.findViewById(R.id.ble_device_list);
        // Clicking row 0 picks the found sensor, and receiveResult hands the list's result back to
        // settings, as the framework would on return.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        shadowOf(settings).receiveResult(scan, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Settings opens a GATT connection to the chosen device; BleHost.connect is only called
        // once one exists.
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty(), 100);
        BleHost.connect(device);
        host.startSession();

        // one crank turn and two wheel turns a second: 60 rpm
        final int[] tick = { 0 };
        // Each poll sends one packet, one second (1024 units of 1/1024 s) after the last, with the
        // wheel count up by 2 and the crank count up by 1. One crank turn a second is 60 rpm, so
        // the poll ends once the session shows 60. The one-element array lets the lambda advance
        // the tick.
        waitFor(() -> {
            int t = tick[0]++;
            sensor.sendSpeedAndCadence(1000 + 2 * t, 1024 * t, 200 + t, 1024 * t);
            return host.session.cadence.get() == 60;
        }, 100);
    }

    @Test
    public void crankJumpsAreRejectedAndCadenceIsCapped() {
        SpeedAndCadenceSensor sensor = new SpeedAndCadenceSensor(app);
        final List<CombinedBikeData> samples = new ArrayList<CombinedBikeData>();
        // Collects each published sample's data in order; index 0 comes from the first packet, so
        // the checks start at index 1.
        Observer observer = (prop, initiators) -> samples.add(((SpeedAndCadenceSampleEvent) prop.get()).getSensorData());
        sensor.subscribe(observer);

        sensor.onCharacteristicChanged(speedAndCadenceMeasurement(1000, 0, 200, 0));
        // 100 crank turns since the last packet: rejected
        sensor.onCharacteristicChanged(speedAndCadenceMeasurement(1002, 1024, 300, 1024));
        // Traced: 100 turns in 1024 units is 6000 rpm; the sample reports cadence -1 and adds
        // nothing to the total.
        assertEquals(-1, samples.get(1).getCadence());
        assertEquals(0, samples.get(1).getTotalCrankRevolutions());
        // the rate counts from the last accepted packet (101 turns in 2 s) and is capped at 160
        // rpm; the total grows by the turn since the rejected packet
        sensor.onCharacteristicChanged(speedAndCadenceMeasurement(1004, 2048, 301, 2048));
        // Traced: from the accepted baseline of 200 turns at time 0 to 301 at 2048, 101 turns in 2
        // s give 3030 rpm, cut to 160; the total grows by 301 − 300 = 1.
        assertEquals(160, samples.get(2).getCadence());
        assertEquals(1, samples.get(2).getTotalCrankRevolutions());
        // wheel turns count at most 13 per elapsed second: the 4 turns at once are cut
        assertTrue(samples.get(2).getDistanceDelta() < 4 * 2.02f);
    }
}
