package com.dradatro.android.friends.model.data.communication;

/**
 * Response meta data: whether more pages follow, and the newest update time of this page.
 */
public class Meta {

    public Long lastUpdatedAt;
    public boolean moreDataAvailable;
    public Integer totalCount;

    public boolean isMoreDataAvailable() {
        return moreDataAvailable;
    }
}
