/*
 * Builds the share request for one route, keyed "Route.share" with type ROUTE, carrying the given
 * route id and the link "route".
 */
package com.dradatro.android.sharing.events;

import com.dradatro.android.common.sharing.request.ShareRequest;
import com.dradatro.android.webservice.sharing.ShareType;

public final class RouteShare extends ShareRequest {
    public RouteShare(String routeId) {
        super("Route.share", ShareType.ROUTE, false);

        setRouteId(routeId);
        setLink("route");
    }
}
