// Stand-in for the zendelia ad SDK: the size of an ad slot in dp (1 x 1 for fullscreen).
package com.zendelia.sdk.util;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
