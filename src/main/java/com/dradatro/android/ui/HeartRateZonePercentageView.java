/*
 * A TextView that shows a percentage with an optional range on a second line and remembers the
 * zone id it was last given.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The share of one zone with the zone's range, e.g. "25%" over "120 - 140".
 */
public class HeartRateZonePercentageView extends TextView {
    /**
     * Stays -1 until setValues is called.
     */
    private int zoneId = -1;

    public HeartRateZonePercentageView(Context context) {
        super(context);
    }

    public HeartRateZonePercentageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(int zoneId, String percentage, String from, String to) {
        this.zoneId = zoneId;
        StringBuilder text = new StringBuilder(percentage);
        // The range line is added when either end is given, and a missing start becomes empty:
        // "25%" with null and "140" shows "25%" over " - 140", while "120" with null shows "25%"
        // over "120".
        if (from != null || to != null) {
            text.append('\n').append(from != null ? from : "");
            if (to != null) {
                text.append(" - ").append(to);
            }
        }
        setText(text);
    }

    public int getZone() {
        return zoneId;
    }
}
