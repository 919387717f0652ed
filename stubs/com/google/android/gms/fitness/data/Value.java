// Stand-in for Google Play services' fitness Value: one field's value in a data point.
package com.google.android.gms.fitness.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Value implements Serializable {
    /** Activity names by their int code; "unknown" is 4 as in the fitness API. */
    private static final List<String> ACTIVITIES = new ArrayList<String>(Arrays.asList(
            "in_vehicle", "biking", "on_foot", "still", "unknown"));

    private final int format;
    private boolean set;
    private float floatValue;
    private int intValue;
    private String stringValue;

    Value(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    public boolean isSet() {
        return set;
    }

    public float asFloat() {
        checkFormat(Field.FORMAT_FLOAT);
        return floatValue;
    }

    public int asInt() {
        checkFormat(Field.FORMAT_INT32);
        return intValue;
    }

    public String asString() {
        checkFormat(Field.FORMAT_STRING);
        return stringValue;
    }

    public String asActivity() {
        checkFormat(Field.FORMAT_INT32);
        return intValue >= 0 && intValue < ACTIVITIES.size() ? ACTIVITIES.get(intValue) : "unknown";
    }

    public void setFloat(float value) {
        checkFormat(Field.FORMAT_FLOAT);
        floatValue = value;
        set = true;
    }

    public void setInt(int value) {
        checkFormat(Field.FORMAT_INT32);
        intValue = value;
        set = true;
    }

    public void setString(String value) {
        checkFormat(Field.FORMAT_STRING);
        stringValue = value;
        set = true;
    }

    public void setActivity(String activity) {
        setInt(activityCode(activity));
    }

    /**
     * Names outside the five listed get the next free code on first use, and the codes are shared
     * by the whole process. For example, "running" gets 5 if it is the first new name. The fitness
     * API instead uses fixed activity codes.
     */
    static synchronized int activityCode(String activity) {
        int code = ACTIVITIES.indexOf(activity);
        if (code < 0) {
            ACTIVITIES.add(activity);
            code = ACTIVITIES.size() - 1;
        }
        return code;
    }

    private void checkFormat(int expected) {
        if (format != expected) {
            throw new IllegalStateException("Value has format " + format + ", not " + expected);
        }
    }

    @Override
    public String toString() {
        if (!set) {
            return "unset";
        }
        return format == Field.FORMAT_FLOAT ? Float.toString(floatValue) : format == Field.FORMAT_INT32 ? Integer.toString(intValue) : stringValue;
    }
}
