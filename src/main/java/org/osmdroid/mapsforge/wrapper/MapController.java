/*
 * Adapts a mapsforge MapController to osmdroid's IMapController, forwarding each call to the
 * wrapped controller. Points cross over as integer microdegree (E6) coordinates, and animateTo and
 * setCenter both recentre the map through the same setCenter call.
 */
package org.osmdroid.mapsforge.wrapper;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;

public class MapController implements IMapController
{
  private final org.mapsforge.android.maps.MapController mController;

  public MapController(org.mapsforge.android.maps.MapController mapController)
  {
    this.mController = mapController;
  }

  @Override
  public void animateTo(IGeoPoint point)
  {
    // E6 values pass through unchanged, so latitude 48.5 degrees arrives as 48500000 and becomes a
    // mapsforge GeoPoint holding the same integer.
    this.mController.setCenter(new org.mapsforge.core.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()));
  }

  @Override
  public void setCenter(IGeoPoint point)
  {
    this.mController.setCenter(new org.mapsforge.core.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()));
  }

  @Override
  public int setZoom(int zoom)
  {
    return this.mController.setZoom(zoom);
  }

  @Override
  public boolean zoomIn()
  {
    return this.mController.zoomIn();
  }

  @Override
  public boolean zoomInFixing(int xPixel, int yPixel)
  {
    return this.mController.zoomIn();
  }

  @Override
  public boolean zoomOut()
  {
    return this.mController.zoomOut();
  }

  @Override
  public boolean zoomOutFixing(int xPixel, int yPixel)
  {
    return this.mController.zoomOut();
  }

  @Override
  public void zoomToSpan(int latSpanE6, int lonSpanE6)
  {
  }

}
