/*
 * Checks the wearables screen in both feature states. With LE declared, it shows the normal
 * description, and its button starts an activity for the shop link and finishes the screen.
 * Without LE, it shows the not-available description and the more-information label.
 */
package com.dradatro.android.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.TextView;

import com.dradatro.android.activities.GetWearableActivity;
import com.dradatro.android.mountainbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetWearableTest {

    @Test
    public void getButtonOpensTheShopAndCloses() {
        // Declared before the activity is built. The second test leaves it out and gets the other
        // texts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        GetWearableActivity screen = Robolectric.buildActivity(GetWearableActivity.class).setup().get();
        TextView description = (TextView) screen.findViewById(R.id.activity_get_wearables_description);
        assertEquals(screen.getString(R.string.get_wearables_description), description.getText().toString());

        screen.findViewById(R.id.activity_get_wearables_get).performClick();
        // The click's started intent. Only the start of its data string and its campaign parameter
        // are checked, so other query parameters may vary.
        Intent shop = shadowOf(screen).getNextStartedActivity();
        assertTrue(shop.getDataString().startsWith("http://referrals.example/shop?utm_source="));
        assertTrue(shop.getDataString().contains("utm_campaign=shop.general"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutBluetoothLeTheScreenSaysSo() {
        // No LE feature is declared here, which is the only difference from the first test.
        GetWearableActivity screen = Robolectric.buildActivity(GetWearableActivity.class).setup().get();
        assertEquals(screen.getString(R.string.get_wearables_not_available_description),
                ((TextView) screen.findViewById(R.id.activity_get_wearables_description)).getText().toString());
        assertEquals(screen.getString(R.string.get_more_information), ((Button) screen.findViewById(R.id.activity_get_wearables_get)).getText().toString());
    }
}
