package com.dradatro.android.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The Street View positions of one session, kept on disk as JSON.
 */
public class StreetViewCache {
    public long createdAt;
    public int sessionId;
    public List<StreetViewCacheItem> items = new ArrayList<StreetViewCacheItem>();
}
