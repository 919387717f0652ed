// Stand-in for Google Play services' Wearable API: a message a node sent to this device.
package com.google.android.gms.wearable;

public interface MessageEvent {
    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
