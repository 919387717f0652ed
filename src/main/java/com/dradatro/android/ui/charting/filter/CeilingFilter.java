/*
 * Caps each point's y at the ceiling by changing the points in place and returning the same list,
 * so the caller's PointF objects are altered; lower points stay as they are.
 */
package com.dradatro.android.ui.charting.filter;

import android.graphics.PointF;

import java.util.Iterator;
import java.util.List;

public final class CeilingFilter extends DataFilter
{
  private float ceiling;

  public CeilingFilter(float ceiling)
  {
    this.ceiling = ceiling;
  }

  @Override
  public final List<PointF> filter(List<PointF> points)
  {
    Iterator iterator = points.iterator();
    while (iterator.hasNext())
    {
      PointF point = (PointF)iterator.next();
      if (point.y > this.ceiling)
        point.y = this.ceiling;
    }
    return points;
  }
}
