package com.dradatro.android.data.bolt;

/**
 * How a session's trace is coloured on the map: the value shown (trace type), its title, the
 * labels of both ends of the colour scale and the value range they stand for. Fixed colours are
 * used where each value has its own colour (heart-rate zones).
 */
public class ColoredTraceInfo {
    private final int traceType;
    private final String label;
    private final String minLabel;
    private final String maxLabel;
    private final boolean fixedColors;
    private float fromValue;
    private float toValue;

    public ColoredTraceInfo(int traceType, String label, String minLabel, String maxLabel, boolean fixedColors) {
        this.traceType = traceType;
        this.label = label;
        this.minLabel = minLabel;
        this.maxLabel = maxLabel;
        this.fixedColors = fixedColors;
    }

    public int getTraceType() {
        return traceType;
    }

    public String getLabel() {
        return label;
    }

    public String getMinLabel() {
        return minLabel;
    }

    public String getMaxLabel() {
        return maxLabel;
    }

    public boolean isFixedColors() {
        return fixedColors;
    }

    public float getFromValue() {
        return fromValue;
    }

    public void setFromValue(float fromValue) {
        this.fromValue = fromValue;
    }

    public float getToValue() {
        return toValue;
    }

    public void setToValue(float toValue) {
        this.toValue = toValue;
    }
}
