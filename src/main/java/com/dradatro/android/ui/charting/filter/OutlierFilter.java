/*
 * Removes extreme y values from a series and returns a new list sorted by x; null comes back as
 * is, and fewer than three points, or a series whose remaining values are all equal, come back
 * unchanged. A shared sortByY flag tells the inner point class which order to sort by, so it must
 * be set before each sort.
 */
package com.dradatro.android.ui.charting.filter;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OutlierFilter extends DataFilter
{
  private boolean sortByY;

  @Override
  public final List<PointF> filter(List<PointF> points)
  {
    if (points == null)
    {
      points = null;
    }
    else
    {
      int size = points.size();
      if (size >= 3)
      {
        List sorted = new ArrayList();
        for (PointF point : points)
        {
          sorted.add(new SortablePoint(point.x, point.y));
        }
        this.sortByY = true;
        Collections.sort(sorted);
        // e.g. 25 points allow 3 removals; on a tie the highest value goes.
        int removeCount = 1 + size / 10;
        List removed = new ArrayList();
        int last = size - 1;
        for (int n = 0; n < removeCount; n++)
        {
          // drop the end of the sorted list whose gap to its neighbour is larger
          if (((SortablePoint)sorted.get(0)).y - ((SortablePoint)sorted.get(1)).y >= ((SortablePoint)sorted.get(last - 1)).y - ((SortablePoint)sorted.get(last)).y)
          {
            removed.add(sorted.get(0));
            sorted.remove(0);
          }
          else
          {
            removed.add(sorted.get(last));
            sorted.remove(last);
          }
          last--;
        }
        // The list is sorted by y descending, so index 0 holds the largest remaining value.
        float max = ((SortablePoint)sorted.get(0)).y;
        float min = ((SortablePoint)sorted.get(last)).y;
        float range = max - min;
        if (range != 0.0F)
        {
          float middle = ((SortablePoint)sorted.get(last)).y + range / 2.0F;
          for (Object item : removed)
          {
            SortablePoint point = (SortablePoint)item;
            // A removed point returns if it lies no more than one range beyond the kept values,
            // e.g. max 10, min 0: y 18 gives 0.8 and is kept, y 25 gives 1.5 and is dropped.
            if ((point.y > middle ? point.y - max : min - point.y) / range <= 1.0F)
              sorted.add(point);
          }
          this.sortByY = false;
          Collections.sort(sorted);
          ArrayList<PointF> result = new ArrayList<PointF>();
          points = result;
          for (Object item : sorted)
          {
            SortablePoint point = (SortablePoint)item;
            result.add(new PointF(point.x, point.y));
          }
        }
      }
    }
    return points;
  }

  private final class SortablePoint
    implements Comparable
  {
    public float x;
    public float y;

    public SortablePoint(float x, float y)
    {
      this.x = x;
      this.y = y;
    }

    @Override
    public final int compareTo(Object other)
    {
      SortablePoint otherPoint = (SortablePoint)other;
      if (OutlierFilter.this.sortByY)
        return new Float(otherPoint.y).compareTo(Float.valueOf(this.y));
      return new Float(this.x).compareTo(Float.valueOf(otherPoint.x));
    }
  }
}
