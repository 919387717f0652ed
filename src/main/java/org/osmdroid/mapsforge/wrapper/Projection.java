/*
 * Adapts a mapsforge Projection to osmdroid's IProjection, converting between the two GeoPoint
 * types by copying their integer E6 latitude and longitude.
 */
package org.osmdroid.mapsforge.wrapper;

import android.graphics.Point;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IProjection;

public class Projection implements IProjection
{
  private final org.mapsforge.android.maps.Projection mProjection;

  public Projection(org.mapsforge.android.maps.Projection projection)
  {
    this.mProjection = projection;
  }

  @Override
  public Point toPixels(IGeoPoint in, Point reuse)
  {
    org.mapsforge.core.GeoPoint geoPoint = new org.mapsforge.core.GeoPoint(in.getLatitudeE6(), in.getLongitudeE6());
    // The caller's reuse point goes to the mapsforge projection, and whatever Point it returns is
    // handed back unchanged.
    Point ret = this.mProjection.toPixels(geoPoint, reuse);
    return ret;
  }

  @Override
  public IGeoPoint fromPixels(int x, int y)
  {
    org.mapsforge.core.GeoPoint geoPoint = this.mProjection.fromPixels(x, y);
    // The reverse path builds an osmdroid GeoPoint from the mapsforge point's E6 fields, so a
    // pixel maps back with microdegree precision.
    IGeoPoint ret = new org.osmdroid.util.GeoPoint(geoPoint.latitudeE6, geoPoint.longitudeE6);
    return ret;
  }

  @Override
  public float metersToEquatorPixels(float meters)
  {
    return 0;
  }

}
