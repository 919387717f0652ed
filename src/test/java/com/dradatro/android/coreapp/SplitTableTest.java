package com.dradatro.android.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.util.BaseSplitCalculator;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The split table of a session: fine splits by distance and duration, grouped into the split size
 * the user picks; a last, shorter split is shown but is neither fastest nor slowest.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitTableTest {

    @Test
    public void finesplitsAreGroupedIntoTheChosenSize() {
        AppTestHost.user().unitSystemDistance.set(1);
        // 1,250 m at a steady 5 m/s, one point every 10 s
        List<SessionGpsData> gps = new ArrayList<SessionGpsData>();
        for (int i = 0; i <= 25; i++) {
            SessionGpsData point = new SessionGpsData(i * 10000, i * 50f, i * 10000L, i * 10000L, 0f, 0f, 1);
            point.setLatitude(48f + i * 0.00045f);
            point.setLongitude(14f);
            gps.add(point);
        }
        SplitTableViewModel model = new SplitTableViewModel(false);
        BaseSplitCalculator.calculateSplits(model, gps, 100f, 10000f, null, null, null, null, 3);

        assertEquals(12, model.itemsDistance.size());
        assertEquals(18f, model.maxSpeed, 0.01f);
        assertFalse(model.itemsDuration.isEmpty());

        model.setSplitType(SplitTableViewModel.SPLIT_TYPE_DISTANCE);
        model.setShownSplitDistance(500f);
        List<SplitItem> shown = model.shownItemsDistance;
        assertEquals(3, shown.size());
        assertEquals(500, shown.get(0).splitdistance);
        assertEquals(100000L, shown.get(0).duration);
        assertTrue(shown.get(1).isMinMaxValid);
        assertFalse(shown.get(2).isMinMaxValid);
        assertEquals(500f, model.getShownSplitDistance(), 0f);
    }
}
