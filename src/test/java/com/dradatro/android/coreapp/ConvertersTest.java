package com.dradatro.android.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.PERCENTFORMAT;
import com.dradatro.android.viewmodel.converter.SPEEDFORMAT;
import com.dradatro.android.viewmodel.converter.SPEEDFORMATWITHUNIT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * Unit conversion and formatting of the values the screens and widgets show.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    @Before
    public void usLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void distanceIsShownInKilometresOrMiles() {
        assertEquals("12.35", DISTANCEFORMAT.formatValue(12345, true, 2).toString());
        assertEquals("7.67", DISTANCEFORMAT.formatValue(12345, false, 2).toString());
        // without digits the value is rounded half up, a float distance works as well
        assertEquals("13", DISTANCEFORMAT.formatValue(12500f, true, 0, 0).toString());
        assertNull(DISTANCEFORMAT.formatValue(null, true, 2));
    }

    @Test
    public void speedRangeLabelsRoundOutwards() {
        // the lower end of a range is rounded down, the upper end up
        assertEquals("7", SPEEDFORMATWITHUNIT.formatValue(7.6f, true, 0, -1).toString());
        assertEquals("8", SPEEDFORMATWITHUNIT.formatValue(7.1f, true, 0, 1).toString());
        assertEquals("5", SPEEDFORMATWITHUNIT.formatValue(8f, false, 0, 0).toString());
        // invalid speeds count as 0, too high ones are capped
        assertEquals("0", SPEEDFORMATWITHUNIT.formatValue(Float.NaN, true, 0, 0).toString());
        assertEquals("999", SPEEDFORMATWITHUNIT.formatValue(5000f, true, 0, 0).toString());
        // the first-commit SPEEDFORMAT picks its digits from the km/h value: 120 km/h is 75 mph
        assertEquals("75", SPEEDFORMAT.formatValue(120f, false).toString());
        assertEquals("12.3", SPEEDFORMAT.formatValue(12.34f, true).toString());
    }

    @Test
    public void percentagesKeepOneDigit() {
        assertEquals("8.5%", PERCENTFORMAT.format(8.5f).toString());
        assertEquals("35%", PERCENTFORMAT.format(35).toString());
    }
}
