/*
 * Runs on the IntentService worker thread. It deletes every row behind the provider's osm URI (the
 * null selection matches all rows), logs how many went, and posts an OfflineMapsDeletedEvent to
 * the default EventBus.
 */
package com.dradatro.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.contentProvider.GeoInfoContentProvider;
import com.dradatro.android.events.system.OfflineMapsDeletedEvent;

import de.greenrobot.event.EventBus;

/**
 * Deletes the offline map tiles that MapTileDownloadService stored, then tells the settings screen.
 */
public class MapTileDeletingService extends IntentService {

    public MapTileDeletingService() {
        super("MapTileDeletingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int deleted = getContentResolver().delete(GeoInfoContentProvider.osmUri, null, null);
        LogFacade.debug("MapTileDeletingService", "deleted map tiles: " + deleted);
        // The event is posted even when nothing was deleted, so listeners learn that the job
        // finished.
        EventBus.getDefault().post(new OfflineMapsDeletedEvent());
    }
}
