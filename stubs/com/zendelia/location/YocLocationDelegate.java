// Stand-in for the zendelia ad SDK: receives the device's tilt.
package com.zendelia.location;

public interface YocLocationDelegate {
    void orientationChnaged(float pitch, float roll, float yaw);
}
