// Stand-in for the zendelia ad SDK: whether the ad server can be reached. It cannot on this machine.
package com.zendelia.sdk.connection;

public final class NetworkReachability {
    public static boolean isReachable() {
        return false;
    }
}
