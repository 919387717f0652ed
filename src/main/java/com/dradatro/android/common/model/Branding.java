package com.dradatro.android.common.model;

/**
 * A branding for one place in the app (e.g. the splash screen): the image shown there instead of
 * the default art.
 */
public class Branding {
    private final String imagePath;

    public Branding(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Path of the branding image on the device.
     */
    public final String getImagePath() {
        return imagePath;
    }
}
