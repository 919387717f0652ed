/*
 * Drops each point whose y exactly equals one of the given integers, then renumbers x of the rest
 * to 0, 1, 2 and on so gaps close; the list passed in is changed and returned.
 */
package com.dradatro.android.ui.charting.filter;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ExcludeValuesFilter extends DataFilter
{
  private int[] values;

  public ExcludeValuesFilter(int[] values)
  {
    this.values = values;
  }

  @Override
  public final List<PointF> filter(List<PointF> points)
  {
    List<PointF> excluded = new ArrayList<PointF>();
    for (PointF point : points)
    {
      for (int value : this.values)
      {
        if (point.y == value)
        {
          excluded.add(point);
          break;
        }
      }
    }
    // Removal waits until the scan ends, since removing inside the for-each loop would throw
    // ConcurrentModificationException.
    for (PointF point : excluded)
    {
      points.remove(point);
    }
    // renumber the remaining points along x
    int index = 0;
    Iterator<PointF> iterator = points.iterator();
    while (iterator.hasNext())
    {
      iterator.next().x = index;
      index++;
    }
    return points;
  }
}
