/*
 * Holds mutable metadata for one selected route: bounding corners, page, elevation and length
 * figures, difficulty, surface type, name and display flags; it is Serializable, so it can be
 * stored or passed whole.
 */
package com.dradatro.android.routes;

import com.dradatro.android.data.DradatroGeoPoint;

import java.io.Serializable;

/**
 * Class with all relevant meta data for the current selected route
 */
public final class RouteSettings implements Serializable {

    public DradatroGeoPoint northWest;
    public DradatroGeoPoint southEast;
    public Integer page;

    public Integer minElevation;
    public Integer maxElevation;
    public Integer elevationGain;
    public Integer elevationLoss;
    public Integer difficulty;
    public Integer routeLength;
    public Integer surfaceType;

    public String name;

    /**
     * Only these three flags have defaults; every other field stays null until set.
     */
    public Boolean isVisible = true;
    public Boolean isFavorite = false;
    public Boolean isEditable = true;

}
