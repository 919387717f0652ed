package com.dradatro.android.ui.multipicker;

/**
 * Value ranges and units of a multi picker. A value is major * unitsPerMajor + minor (e.g. hours
 * and minutes with 60); constraint is the gap kept between linked items.
 */
public class MultiPickerSettings {

    public enum Constraint {
        NONE,
        ONE_MINOR_UNIT,
        THIRTY_MINOR_UNITS,
        ONE_MAJOR_UNIT
    }

    public int majorMin;
    public int majorMax;
    public int minorMin;
    public int minorMax;
    public int unitsPerMajor = 1;
    public String majorUnit = "";
    public String minorUnit = "";
    public boolean showMinor = true;
    /** When set, items are listed from the highest value down. */
    public boolean inverted;
    public Constraint constraint = Constraint.NONE;
}
