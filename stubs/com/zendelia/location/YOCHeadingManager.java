// Stand-in for the zendelia ad SDK: the tilt sensor feed of rich media ads. No sensor is read here:
// requesting the heading only keeps the delegate.
package com.zendelia.location;

public final class YOCHeadingManager {
    private static YOCHeadingManager instance;
    private YocLocationDelegate delegate;
    private boolean requesting;

    public static synchronized YOCHeadingManager getInstance() {
        if (instance == null) {
            instance = new YOCHeadingManager();
        }
        return instance;
    }

    public void setDelegate(YocLocationDelegate delegate) {
        this.delegate = delegate;
    }

    public void startRequestingHeading() {
        requesting = delegate != null;
    }

    public void stopRequestingHeading() {
        requesting = false;
    }
}
