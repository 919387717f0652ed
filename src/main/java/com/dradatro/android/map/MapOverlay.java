package com.dradatro.android.map;

/**
 * Something drawn on a map that can take itself off again.
 */
public interface MapOverlay {

    /**
     * Removes everything this overlay has put on the map.
     */
    void clear();
}
