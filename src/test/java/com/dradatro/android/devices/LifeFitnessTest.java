/*
 * A refused key leaves the licence status nonzero and stores nothing. A single console packet fed
 * to EquipmentManager reaches a subscribed, connected LifeFitnessSensor as exactly one
 * LifeFitnessData with converted units. A console disconnect then leaves the sensor unconnected.
 */
package com.dradatro.android.devices;

import static com.dradatro.android.devices.LicenseServerRule.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.events.sensor.LifeFitnessEvent;
import com.dradatro.android.sensor.lifeFitness.distance.LifeFitnessSensor;
import com.lf.api.EquipmentManager;
import com.lf.api.LicenseManager;
import com.lf.api.controller.usb.Packet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import gueei.binding.IObservable;
import gueei.binding.Observer;

@RunWith(RobolectricTestRunner.class)
public class LifeFitnessTest {
    @Rule
    public final LicenseServerRule licenseServer = new LicenseServerRule();

    @Test
    public void refusedKeyIsNotLicensedNorKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // validate starts the check; the answer comes asynchronously, hence firstCheckedKey with
        // up to 200 × 10 ms for it.
        LicenseManager.getInstance().validate(context, APP_KEY);

        assertEquals(APP_KEY, licenseServer.firstCheckedKey(200));
        assertNotEquals(0, LicenseManager.getInstance().status);
        assertEquals("", context.getSharedPreferences("sharepref", 0).getString("yekyek", ""));
    }

    @Test
    public void consoleStreamBecomesLifeFitnessData() {
        EquipmentManager manager = Robolectric.buildService(EquipmentManager.class).create().get();
        LifeFitnessSensor sensor = new LifeFitnessSensor(RuntimeEnvironment.getApplication());
        final List<LifeFitnessData> received = new ArrayList<LifeFitnessData>();
        // Each property change adds the event's data, so the list's size counts events.
        Observer observer = new Observer() {
            @Override
            public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
                received.add(((LifeFitnessEvent) prop.get()).getSensorData());
            }
        };
        sensor.subscribe(observer);
        // Subscribing and connecting come before the packet is fed; the single event is asserted
        // right after it.
        sensor.connect();

        // Values sit at fixed offsets, two-byte values high byte first. For example, 0x01, 0x2C
        // gives 1 × 256 + 44 = 300.
        int[] payload = new int[35];
        payload[1] = 0x01; payload[2] = 0x2C;    // 300 s
        payload[5] = 0; payload[6] = 25;         // 25 kcal
        payload[9] = 0; payload[10] = 150;       // distance 150
        payload[13] = 0; payload[14] = (byte) 250; // climbed 250
        payload[19] = 0; payload[20] = 125;      // speed 125
        payload[25] = -100;                      // heart rate 156, sent as a signed byte
        payload[30] = 1;                         // running
        // Packet type 19, delivered synchronously: the assertions follow with no waiting.
        manager.onEvent(new Packet((byte) 19, payload));

        assertEquals(1, received.size());
        LifeFitnessData data = received.get(0);
        // A distance of 150 reads as 1500, ten times the sent value.
        assertEquals(1500f, data.getDistance(), 0.001f);
        // 300 s reads as 300000, in milliseconds.
        assertEquals(300000, data.getDuration());
        // A speed of 125 reads as 12.5, a tenth of the sent value.
        assertEquals(12.5f, data.getSpeed(), 0.001f);
        // -100 read unsigned is -100 + 256 = 156.
        assertEquals(156, data.getHeartRate());
        assertEquals(25, data.getCalories());

        // a console disconnect unregisters the sensor
        manager.notifyDisconnected();
        assertTrue(!sensor.isConnected());
        // Stops the manager this test built.
        manager.forceStop();
    }
}
