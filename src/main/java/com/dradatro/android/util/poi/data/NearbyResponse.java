package com.dradatro.android.util.poi.data;

import java.util.List;

/**
 * Answer of a nearby places search.
 */
public class NearbyResponse {
    public List<Result> results;
    public String status;
}
