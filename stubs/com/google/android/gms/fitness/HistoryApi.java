// Stand-in for Google Play services' fitness HistoryApi: deletes the calling app's data and sessions from the FitnessStore.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.DataDeleteRequest;

public final class HistoryApi {
    HistoryApi() {
    }

    public PendingResult<Status> deleteData(GoogleApiClient client, DataDeleteRequest request) {
        if (!client.isConnected()) {
            return PendingResults.immediatePendingResult(new Status(FitnessStore.API_NOT_CONNECTED));
        }
        FitnessStore.get().delete(client.getContext().getPackageName(), request);
        return PendingResults.immediatePendingResult(new Status(0));
    }
}
