package com.dradatro.android.routes;

import com.dradatro.android.viewmodel.RouteViewModel;

import java.util.List;

/**
 * Keeps a current route among the loaded routes. Listeners added here receive the RouteListener
 * update and clear calls. Points are given as float latitude and longitude.
 */
public interface RouteManager {

    /**
     * Add a new {@link com.dradatro.android.routes.RouteListener}, which is notified on changes
     *
     * @param listener The listener to add
     */
    void addListener(RouteListener listener);

    /**
     * Remove a {@link com.dradatro.android.routes.RouteListener}, which was previously added through {@link #addListener(com.dradatro.android.routes.RouteListener)}
     *
     * @param listener The listener to remove
     */
    void removeListener(RouteListener listener);

    /**
     * Adds a point at the end of the actual route
     *
     * @param lat Latitude of the waypoint to add
     * @param lon Longitude of the waypoint to add
     */
    void addPoint(float lat, float lon);

    /**
     * Adds a point to the actual route. The point is inserted at the specified index.
     *
     * @param lat   Latitude of the waypoint to add
     * @param lon   Longitude of the waypoint to add
     * @param index Position of the inserted waypoint in the list
     */
    void addPointWithIndex(float lat, float lon, int index);

    /**
     * Save the current route and all its meta data
     */
    void save();

    /**
     * Load all available routes
     */
    void load();

    /**
     * Get a list of all available routes
     *
     * @return List of all available routes
     */
    List<RouteViewModel> getRoutes();

    /**
     * Index of the current selected route
     *
     * @return Position in the list
     */
    int getSelectedIndex();

    /**
     * Get the current route
     *
     * @return The current route
     */
    RouteViewModel getCurrentRoute();

    /**
     * @return All the important meta data for the selected route
     */
    RouteSettings getRouteData();

    /**
     * Returns the length of the current route.
     *
     * @return The length of the route
     */
    float getDistance();

    /**
     * Returns the elevation of the current route.
     *
     * @return The elevation of the route
     */
    float getElevation();

    /**
     * Sets whether a load or unload phase is in progress
     *
     * @param loading if we are in loading stage
     */
    void setLoading(boolean loading);

    /**
     * Takes the same view model type that getCurrentRoute and getRoutes return.
     */
    void setRoute(RouteViewModel routeViewModel);
}
