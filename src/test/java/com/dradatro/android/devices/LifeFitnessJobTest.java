package com.dradatro.android.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.dradatro.android.activities.IntentStarterActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.lifefitness.LifeFitnessUtil;
import com.lf.api.EquipmentManager;
import com.lf.api.LicenseManager;
import com.lf.api.config.ApiConfig;
import com.lf.licenseserver.LicenseServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LifeFitnessJobTest {
    private static final String APP_KEY = "YOUR_LIFE_FITNESS_LICENSE_KEY";
    private LicenseServerStandIn licenseServer;

    @Before
    public void startLicenseServer() throws Exception {
        licenseServer = LicenseServerStandIn.start(0);
        ApiConfig.baseUrl = licenseServer.getBaseUrl();
    }

    @After
    public void stopLicenseServer() {
        licenseServer.stop();
    }

    /**
     * Equipment plugged in over USB: the app starts, connects to the Life Fitness library and
     * checks its licence, which the licence server refuses.
     */
    @Test
    @Config(instrumentedPackages = "com.dradatro.android.lifefitness")
    public void attachedEquipmentEndsAtTheRefusedLicence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(IntentStarterActivity.class, new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)).setup();
        Robolectric.buildActivity(NavigatorActivity.class).create().start().resume();

        for (int i = 0; i < 300 && licenseServer.getCheckedKeys().isEmpty(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        assertEquals(APP_KEY, licenseServer.getCheckedKeys().get(0));
        assertNotEquals(0, LicenseManager.getInstance().status);
        assertEquals("", context.getSharedPreferences("sharepref", 0).getString("yekyek", ""));
        assertFalse(LifeFitnessUtil.sessionActive);

        // the library's start waits up to 25 s for a licence, then gives up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EquipmentManager.getInstance());
    }
}
