package com.dradatro.android.util.sun;

import android.location.Location;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Public interface for easy use of <code>SunCalculator</code>.
 *
 */
public final class SunTimes {
    private SunCalculator calculator;

    /**
     * Creates <code>SunTimes</code> instance for a location provided by <code>Location</code> and a time zone 
     * provided by <code>TimeZone</code>.
     * 
     * @param location Location as <code>Location</code>
     * @param timezone TimeZone as <code>TimeZone</code>
     */
    public SunTimes(Location location, TimeZone timezone) {
        // The coordinates are read once here, so later changes to the Location object do not
        // affect results. The location must be non-null.
        calculator = new SunCalculator(location.getLatitude(), location.getLongitude(), timezone);
    }

    /**
     * Computes sunrise time for the given day.
     * <p>
     * All sunrise times are calculated for the official solar zenith (90.8333 degrees).
     * 
     * @param forDay Day for which the sunrise is calculated as <code>Calendar</code>
     * @return sunrise time as <code>Calendar</code>
     */
    public Calendar sunrise(Calendar forDay) {
        // Always the official zenith. Twilight zeniths in SunZenith are not reachable through this
        // class.
        return calculator.getSunrise(SunZenith.official, forDay);
    }

    /**
     * Computes sunset time for the given day.
     * <p>
     * All sunset times are calculated for the official solar zenith (90.8333 degrees).
     * 
     * @param forDay Day for which the sunset is calculated as <code>Calendar</code>
     * @return sunset time as <code>Calendar</code>
     */
    public Calendar sunset(Calendar forDay) {
        // Uses the same official zenith as sunrise, so both times describe the same horizon.
        return calculator.getSunset(SunZenith.official, forDay);
    }

}
