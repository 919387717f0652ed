/*
 * Uploads each geotagged photo that the local database reports as unsynced for the current user,
 * and stores the asset id the server returns for it. handleSync starts all uploads at once. Each
 * PhotoUploadCallback, whether it succeeds or fails, increments the shared pendingCount. The
 * callback that brings the count to totalCount runs notifyFinished, which releases the context and
 * the sync callback and posts a sticky SyncCompletedData event.
 */
package com.dradatro.android.service;

import android.content.Context;
import android.content.Intent;

import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBean;
import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBeanResponse;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.SyncCompletedData;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callback.WebserviceCallback;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GeotaggedPhotoSyncService extends SyncService.SyncHandler {

    private Context context;
    private SyncService.SyncCallback callback;
    private int totalCount;
    private AtomicInteger pendingCount;

    /**
     * The photo's timestamp is the key the database uses to find the row that receives the asset
     * id.
     */
    private final class PhotoUploadCallback implements WebserviceCallback {
        private final long assetTimestamp;

        public PhotoUploadCallback(long assetTimestamp) {
            this.assetTimestamp = assetTimestamp;
        }

        @Override
        public final void onError(int errorCode, Exception exception, String message) {
            // A failed upload still counts as finished, so one error does not stop the sync from
            // completing; no asset id is stored for that photo.
            onRequestFinished();
        }

        @Override
        public final void onSuccess(int statusCode, Object response) {
            if (response instanceof GeotaggedPhotoBeanResponse) {
                GeotaggedPhotoBeanResponse photoResp = (GeotaggedPhotoBeanResponse) response;
                SessionDatabase.getInstance(context).setGeotaggedPhotoAssetId(assetTimestamp, photoResp.getAssetId());
            }
            onRequestFinished();
        }

        private void onRequestFinished() {
            int current = pendingCount.incrementAndGet();

            // Example: with 3 photos, whichever completion arrives third makes current 3 and ends
            // the sync. The atomic increment means exactly one callback sees the count equal
            // totalCount.
            if (current == totalCount) {
                notifyFinished();
            }
        }
    }

    private void notifyFinished() {
        context = null;
        callback.onFinished();
        callback = null;
        EventBus.getDefault().postSticky(new SyncCompletedData());
    }

    @Override
    public final void handleSync(Intent intent, Context context, SyncService.SyncCallback callback) {
        this.context = context;
        this.callback = callback;

        List<GeotaggedPhotoBean> list = SessionDatabase.getInstance(context).getUnsyncedGeotaggedPhotos(ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());

        // With nothing to upload the sync finishes at once, and neither totalCount nor
        // pendingCount is set.
        if (list == null || list.isEmpty()) {
            notifyFinished();
            return;
        }

        // Both counters are reset before any upload starts, so no callback compares against a
        // previous run's totals.
        pendingCount = new AtomicInteger(0);
        totalCount = list.size();
        for (GeotaggedPhotoBean photo : list) {
            Webservice.uploadGeotaggedPhoto(photo, new PhotoUploadCallback(photo.getTimestamp()));
        }
    }
}
