package com.dradatro.android.devices;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.idle;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.devices.LicenseServerRule.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.dradatro.android.activities.IntentStarterActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.lifefitness.LifeFitnessUtil;
import com.lf.api.EquipmentManager;
import com.lf.api.LicenseManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LifeFitnessJobTest {
    @Rule
    public final LicenseServerRule licenseServer = new LicenseServerRule();

    /**
     * Equipment plugged in over USB: the app starts, connects to the Life Fitness library and
     * checks its licence, which the licence server refuses.
     */
    @Test
    @Config(instrumentedPackages = "com.dradatro.android.lifefitness")
    public void attachedEquipmentEndsAtTheRefusedLicence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(IntentStarterActivity.class, new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)).setup();
        bindTrackingService();
        Robolectric.buildActivity(NavigatorActivity.class).create().start().resume();

        assertEquals(APP_KEY, licenseServer.firstCheckedKey(300));
        assertNotEquals(0, LicenseManager.getInstance().status);
        assertEquals("", context.getSharedPreferences("sharepref", 0).getString("yekyek", ""));
        assertFalse(LifeFitnessUtil.sessionActive);

        // the library's start waits up to 25 s for a licence, then gives up
        idleFor(26000);
        Thread.sleep(100);
        idle();
        assertNull(EquipmentManager.getInstance());
    }
}
