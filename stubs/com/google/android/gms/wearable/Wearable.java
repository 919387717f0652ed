// Stand-in for Google Play services' Wearable API: the entry point of the node and message APIs, answered by the stand-in
// Wear network (WearNetworkStandIn).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final class WearableOptions implements Api.ApiOptions.Optional {
    }

    public static final Api<WearableOptions> API = new Api<WearableOptions>("Wearable.API");
    public static final NodeApi NodeApi = WearNetworkStandIn.NODE_API;
    public static final MessageApi MessageApi = WearNetworkStandIn.MESSAGE_API;

    private Wearable() {
    }
}
