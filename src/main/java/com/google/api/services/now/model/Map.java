package com.google.api.services.now.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON data model for a map shown in a card.
 */
public final class Map extends GenericJson {

  /**
   * Marker location on the map.
   * The value may be {@code null}.
   */
  @Key
  private Location location;

  /**
   * Whether to plot a route on the map.
   * The value may be {@code null}.
   */
  @Key
  private Boolean showRoute;

  /**
   * Whether to display the user's current location on the map.
   * The value may be {@code null}.
   */
  @Key
  private Boolean showUserLocation;

  /**
   * @return value or {@code null} for none
   */
  public final Location getLocation() {
    return location;
  }

  /**
   * @param location location or {@code null} for none
   */
  public final Map setLocation(Location location) {
    this.location = location;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final Boolean getShowRoute() {
    return showRoute;
  }

  /**
   * @param showRoute showRoute or {@code null} for none
   */
  public final Map setShowRoute(Boolean showRoute) {
    this.showRoute = showRoute;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final Boolean getShowUserLocation() {
    return showUserLocation;
  }

  /**
   * @param showUserLocation showUserLocation or {@code null} for none
   */
  public final Map setShowUserLocation(Boolean showUserLocation) {
    this.showUserLocation = showUserLocation;
    return this;
  }

  @Override
  public final Map set(String fieldName, Object value) {
    return (Map) super.set(fieldName, value);
  }

  @Override
  public final Map clone() {
    return (Map) super.clone();
  }

}
