package com.dradatro.android.util;

import com.dradatro.android.routes.RouteSplitItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pieces RouteSplitter cuts a route into, with the lowest and highest altitude of their end
 * points.
 */
public final class KmlDocument {

    public final List<RouteSplitItem> items = new ArrayList<RouteSplitItem>();
    public float minAltitude;
    public float maxAltitude;
}
