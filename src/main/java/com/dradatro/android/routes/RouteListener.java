package com.dradatro.android.routes;

/**
 * Interface for classes which want to be notified about changes of a route
 */
public interface RouteListener {

    /**
     * Called when a new route has been loaded or a point of it is either added or removed
     */
    void onRouteUpdated();

    /**
     * Called when the current route is removed
     */
    void onRouteCleared();
}
