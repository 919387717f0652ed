package com.dradatro.android.events.geoTaggedPhoto;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.data.GeotaggedPhoto;

/**
 * A photo taken during the session, to be stored with the current position.
 */
public class AddGeoTaggedPhotoEvent extends BaseEvent {
    private final GeotaggedPhoto photo;

    public AddGeoTaggedPhotoEvent(GeotaggedPhoto photo) {
        super(1);
        this.photo = photo;
    }

    public GeotaggedPhoto getPhoto() {
        return photo;
    }
}
