package com.dradatro.android.ui.charting.linerender;

/**
 * Paint settings of one chart line, set field by field by the chart owner.
 */
public final class LineStyle {

    public interface LabelFormatter {
        String getLabel(float value);
    }

    public int color = 0xff000000;
    public float strokeWidth = 2.0f;
    public boolean filled;
    public boolean dashed;
    public int cornerRadius;
    public int labelCount;
    public LabelFormatter labelFormatter;
}
