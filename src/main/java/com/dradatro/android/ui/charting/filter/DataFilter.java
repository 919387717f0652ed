package com.dradatro.android.ui.charting.filter;

import android.graphics.PointF;

import java.util.List;

/**
 * Base of the chart point filters: takes a point list and returns the filtered one.
 */
public abstract class DataFilter
{
  public abstract List<PointF> filter(List<PointF> points);
}
