/*
 * Gives each GPS trace point a color from a gradient. Subclasses provide the base gradient colors
 * and a fraction for each split. precalculateSplitColors spreads the gradient into fine steps. It
 * then colors the trace points that lead up to each split's trace index, blending from that
 * split's position toward the next split's, and repeats the last color to the end. colorArray is
 * only filled after that call.
 */
package com.dradatro.android.map;

import android.graphics.Color;
import android.util.SparseBooleanArray;

import com.dradatro.android.data.GpsSplitItem;

import java.util.List;

public abstract class SplitColorMapper<T extends GpsSplitItem>
{
	List<T> splits;

	/**
	 * colors holds the subclass's base gradient, gradient the interpolated one, and maxIndex its
	 * last index. colorArray has one color per trace point, sized by traceCount.
	 */
	int[] colors;
	int[] gradient;
	int maxIndex;
	int[] colorArray;

	public SplitColorMapper(List<T> splits, int traceCount)
	{
		this.splits = splits;
		this.colorArray = new int[traceCount];
	}

	public abstract int[] getGradientColors();
	public abstract float getSplitFraction( T split );
	
    /**
     * Returns a union set of all the GPS trace indexes of all the splits.
     */
    public final SparseBooleanArray getTraceIndexSet()
    {
        SparseBooleanArray traceIndexSet = new SparseBooleanArray();
        
        for( int i = 0; i < this.splits.size(); i++ )
        {
            traceIndexSet.append( this.splits.get(i).getGpsTraceIndex(), true );
        }
        
        return traceIndexSet;
    }

	public static float clamp01(float value)
	{
		return (value < 0 ? 0 : (value > 1 ? 1 : value));
	}

	// always interpolates 10 steps between neighbouring colors, the count argument is not used
	public static int[] interpolateGradient(int[] colors, final int count)
	{
		// With n base colors the result has (n - 1) * 10 + 1 entries; for example, 3 colors give
		// 21. Blended entries are built with Color.rgb and so are opaque. The final entry is
		// copied unchanged.
		int[] interpolation = new int[((colors.length - 1) * 10) + 1];

		for (int i = 0; i < colors.length - 1; i++)
		{
			int c0 = colors[i];
			int c1 = colors[i + 1];

			for (int k = 0; k < 10; k++)
			{
				float a = (k * 1f) / 10f;
				float b = 1f - a;
				int r = (int) (a * Color.red(c1) + b * Color.red(c0));
				int g = (int) (a * Color.green(c1) + b * Color.green(c0));
				int blue = (int) (a * Color.blue(c1) + b * Color.blue(c0));
				int rgb = Color.rgb(r, g, blue);

				interpolation[(i * 10) + k] = rgb;
			}
		}

		interpolation[(interpolation.length - 1)] = colors[colors.length - 1];

		return interpolation;
	}

	public final void precalculateSplitColors()
	{
		colors = getGradientColors();
		gradient = interpolateGradient(colors, 10);

		maxIndex = gradient.length - 1;

		int value = 0;
		int pos = 0;

		for (int i = 0; i < splits.size(); i++)
		{
			float fraction = getSplitFraction(splits.get(i));
			boolean fractionValid = (fraction >= 0 && fraction <= 1);

			// A fraction in 0 to 1 maps to a gradient index. With 21 entries, 0.25 gives 5, and a
			// next split at 0.5 gives an end of 10.
			int start = Math.round(getSplitFraction(splits.get(i)) * maxIndex);
			int end = start;

			if (i < splits.size() - 1)
			{
				fraction = getSplitFraction(splits.get(i + 1));

				if (fraction >= 0 && fraction <= 1)
				{
					end = Math.round((maxIndex * fraction));
				}
			}

			final int step = end - start;
			final int traceStart = pos;
			// Trace points from the previous split's trace index up to, but not including, this
			// one's belong to this split. Indexes must not decrease and must stay below
			// traceCount.
			final int traceEnd = pos = splits.get(i).getGpsTraceIndex();
			final int traceRange = traceEnd - traceStart;

			for (int j = traceStart; j < traceEnd; j++)
			{
				if (fractionValid)
				{
					if (start == end)
					{
						int color = gradient[start];

						colorArray[j] = color;
					}
					else
					{
						// Blends from start toward end across the range. With start 5, step 5 and
						// a point halfway, the index is 5 + round(2.5) = 8.
						int color = gradient[start + Math.round(step * ((j - traceStart) / (float) (traceRange)))];

						colorArray[j] = color;
					}
				}
				else
				{
					// A split with a fraction outside 0 to 1 gets this fixed color for all its
					// points.
					colorArray[j] = -12303292;
				}
			}
		}

		if (pos != 0)
		{
			value = colorArray[pos - 1];

			// fill up
			for (int j = pos; j < colorArray.length; j++)
			{
				colorArray[j] = value;
			}
		}
	}
}
