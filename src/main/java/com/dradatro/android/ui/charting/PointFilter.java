package com.dradatro.android.ui.charting;

/**
 * Holds settings for a point filter in public fields; enabled is taken from the constructor flag.
 */
public final class PointFilter
{
  public int kind;
  public float limit;
  public int size;
  public float threshold;

  public boolean enabled = true;

  public PointFilter(boolean enabledFlag, int kind, float threshold, float limit, int size)
  {
    this.enabled = enabledFlag;
    this.kind = kind;
    this.threshold = threshold;
    this.limit = limit;
    this.size = size;
  }
}
