/*
 * Follows a USB accessory attach through the app to the equipment library's licence check, against
 * the rule's licence server, which refuses the key. The test then builds the library's
 * EquipmentManager itself and makes the application's bindService return that instance's binder.
 * It observes errors on it and advances the main looper's clock past the library's licence wait.
 * The single error reported must be an InvalidLicenseException.
 */
package com.dradatro.android.devices;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.idle;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.devices.LicenseServerRule.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.dradatro.android.activities.IntentStarterActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.lifefitness.BaseEquipmentListener;
import com.dradatro.android.lifefitness.LifeFitnessUtil;
import com.lf.api.EquipmentManager;
import com.lf.api.LicenseManager;
import com.lf.api.exceptions.InvalidLicenseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifeFitnessJobTest {
    /**
     * A new licence server for each test, with the library's base URL pointing at it.
     */
    @Rule
    public final LicenseServerRule licenseServer = new LicenseServerRule();

    /**
     * Equipment plugged in over USB: the app starts, connects to the Life Fitness library and
     * checks its licence, which the licence server refuses: the library's service, created when
     * the app binds it, reports the invalid licence and connects to nothing.
     */
    @Test
    @Config(instrumentedPackages = "com.dradatro.android.lifefitness")
    public void attachedEquipmentEndsAtTheRefusedLicence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The attach intent goes through the intent starter, as the system would deliver it.
        Robolectric.buildActivity(IntentStarterActivity.class, new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)).setup();
        bindTrackingService();
        Robolectric.buildActivity(NavigatorActivity.class).create().start().resume();

        // With 300 tries at 10 ms each, the check may take up to 3 s to appear.
        assertEquals(APP_KEY, licenseServer.firstCheckedKey(300));
        // Any nonzero status counts as refused; the exact code isn't checked.
        assertNotEquals(0, LicenseManager.getInstance().status);
        // The refused key isn't kept under "yekyek".
        assertEquals("", context.getSharedPreferences("sharepref", 0).getString("yekyek", ""));
        assertFalse(LifeFitnessUtil.sessionActive);

        EquipmentManager equipment = Robolectric.buildService(EquipmentManager.class).create().get();
        // bindService with the EquipmentManager intent now returns this instance's binder, so the
        // library talks to the service built here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, EquipmentManager.class),
                new ComponentName(context, EquipmentManager.class), equipment.onBind(null));
        final List<Exception> errors = new ArrayList<Exception>();
        // Registered before the clock is advanced, so the error raised at the end of the wait is
        // caught.
        equipment.addObserver(new BaseEquipmentListener() {
            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        });
        // the library's start waits up to 25 s for a licence, then binds the service
        idleFor(26000);
        // The sleep lets other threads post their results, and idle runs what they posted.
        Thread.sleep(100);
        idle();
        // Exactly one error: a second report of the refusal would fail here.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof InvalidLicenseException);
    }
}
