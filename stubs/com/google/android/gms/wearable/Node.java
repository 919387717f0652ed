// Stand-in for Google Play services' Wearable API: a device of the Wear network.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
