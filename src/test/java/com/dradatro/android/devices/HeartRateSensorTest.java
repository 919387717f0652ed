/*
 * Each test enables Bluetooth, takes the heart-rate settings from the view model and gets a
 * SessionHost, which is stopped after the test. It then connects one kind of belt: BLE through the
 * settings screen or through settings plus a configuration event, a headset dongle read through
 * the audio recorder, or a classic Bluetooth belt over an RFCOMM socket. After starting the
 * session, it polls with waitFor until the session's heart rate shows what was sent.
 */
package com.dradatro.android.devices;

import static com.dradatro.android.AppTestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.dradatro.android.activities.SettingsHeartRateActivity;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.HeartRateSettings;
import com.dradatro.devicestandins.BleSensorStandIn;
import com.dradatro.devicestandins.ClassicHeartRateBeltStandIn;
import com.dradatro.devicestandins.HeadsetBeltStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.OutputStream;
import java.util.UUID;

/**
 * Heart-rate belts feeding a running session, set up the way the heart-rate settings do it: the
 * chosen belt's address and mode are stored and the sensors are told of the new configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateSensorTest {
    /**
     * The one belt address all tests use, both to place the device and as the preferred address.
     */
    private static final String BELT = "C0:FF:EE:00:00:01";
    private SessionHost host;
    private HeartRateSettings settings;

    @Before
    public void startTracking() {
        Application app = RuntimeEnvironment.getApplication();
        BleHost.enableBluetooth(app);
        host = new SessionHost();
        settings = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings();
    }

    @After
    public void stopTracking() {
        host.stop();
    }

    /**
     * Mode and address are written before the event fires, so whatever handles the event already
     * sees the new belt.
     */
    private void chooseBelt(HeartRateSettings.HeartRateMode mode, Sensor.SourceType sourceType) {
        settings.mode.set(mode);
        settings.preferredDeviceAddress.set(BELT);
        EventManager.getInstance().fire(new SensorConfigurationChangedEvent(sourceType, Sensor.SourceCategory.HEART_RATE));
    }

    @Test
    public void bleBeltValuesReachTheRunningSession() throws Exception {
        BleSensorStandIn belt = BleSensorStandIn.heartRateBelt("Acme", "2.1", 77);
        BluetoothDevice device = BleHost.place(BELT, "Acme HRM", belt);
        // the heart-rate settings screen gets the belt chosen in its BLE device list
        SettingsHeartRateActivity screen = Robolectric.buildActivity(SettingsHeartRateActivity.class).setup().get();
        // The result carries the belt's address as a string under EXTRA_DEVICE; 10 is the request
        // code handed back to the screen.
        screen.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, BELT));
        // The app opens its GATT asynchronously. BleHost.connect acts only on GATTs that exist, so
        // this wait must come first.
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty(), 100);
        BleHost.connect(device);

        host.startSession();
        // A value is sent on every poll, so the test doesn't depend on when the app starts
        // listening.
        waitFor(() -> {
            belt.sendHeartRate(132);
            return host.session.heartRate.get() == 132;
        }, 100);
        // the belt's battery level, read once it has sent, comes with the following values
        waitFor(() -> {
            belt.sendHeartRate(133);
            // 77 is the battery level given to heartRateBelt.
            return host.session.getHeartRateBatteryStatus() == 77;
        }, 100);
    }

    @Test
    public void bleBeltValuesInTheSixteenBitFormatReachTheRunningSession() throws Exception {
        BluetoothDevice device = BleHost.place(BELT, "Acme HRM", BleSensorStandIn.heartRateBelt("Acme", "2.1", 77));
        chooseBelt(HeartRateSettings.HeartRateMode.BLE, Sensor.SourceType.HEART_RATE_BLE);
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty(), 100);
        BleHost.connect(device);

        host.startSession();
        // The first GATT opened for the device. Its callback is the HostCallback installed by
        // place, so the hand-built measurement below reaches the app without going through the
        // belt.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // flags bit 0 set: the heart rate is an unsigned 16-bit value, low byte first
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The value is 132 + 0 × 256 = 132; (byte) 132 is negative as a Java byte, and the 16-bit
        // format reads it unsigned.
        measurement.setValue(new byte[] { 1, (byte) 132, 0 });
        waitFor(() -> {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
            return host.session.heartRate.get() == 132;
        }, 100);
    }

    @Test
    public void headsetDongleBeatsReachTheSessionAndUnpluggingEndsThem() throws Exception {
        HeadsetBeltStandIn belt = new HeadsetBeltStandIn(100);
        // The audio recorder's samples come from the belt object, created for 100 beats a minute,
        // so the dongle decodes beats from them.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return belt.read(data, offset, size);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The wired headset must read as plugged in before the headset mode is configured.
        audio.setWiredHeadsetOn(true);
        // "16": the dongle without a coded belt
        settings.mode.set(HeartRateSettings.HeartRateMode.HEADSET);
        settings.preferredDeviceAddress.set("16");
        EventManager.getInstance().fire(new SensorConfigurationChangedEvent(Sensor.SourceType.HEART_RATE_HEADSET, Sensor.SourceCategory.HEART_RATE));

        host.startSession();
        // the dongle's averaging reads 100 beats a minute as 100 or 101
        waitFor(() -> Math.abs(host.session.heartRate.get() - 100) <= 1, 100);

        // Unplugging takes two steps: the audio manager's state, then the plug broadcast with
        // state 0. The session's heart rate then drops to zero or below.
        audio.setWiredHeadsetOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor(() -> host.session.heartRate.get() <= 0, 100);
        // The provider is static; clearing it keeps later recorders off this belt.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void polarBeltOverClassicBluetoothReachesTheSession() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BELT);
        shadowOf(device).setName("Polar iWL 1234");
        // Bytes written to this feeder are what the socket's input stream yields.
        OutputStream toApp = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
        ClassicHeartRateBeltStandIn belt = new ClassicHeartRateBeltStandIn();
        chooseBelt(HeartRateSettings.HeartRateMode.BLUETOOTH, Sensor.SourceType.HEART_RATE_BLUETOOTH_POLAR);

        host.startSession();
        // a frame a second, as the belt sends them; the socket's buffer holds them until read
        final int[] sent = { 0 };
        waitFor(() -> {
            // At most 60 frames go out, one per poll; after that the loop only checks.
            if (sent[0]++ < 60) {
                toApp.write(belt.polarFrame(118));
                toApp.flush();
            }
            return host.session.heartRate.get() == 118;
        }, 100);
    }
}
