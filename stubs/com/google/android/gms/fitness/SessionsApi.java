// Stand-in for Google Play services' fitness SessionsApi: inserts and reads sessions in the FitnessStore.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

import java.util.Collections;
import java.util.HashMap;

public final class SessionsApi {
    SessionsApi() {
    }

    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        if (!client.isConnected()) {
            return PendingResults.immediatePendingResult(new Status(FitnessStore.API_NOT_CONNECTED));
        }
        // The store changes at once, on the calling thread, before any callback is set; the real
        // API sends the request to Google Play services, which completes it later.
        FitnessStore.get().insert(client.getContext().getPackageName(), request);
        return PendingResults.immediatePendingResult(new Status(0));
    }

    public PendingResult<SessionReadResult> readSession(GoogleApiClient client, SessionReadRequest request) {
        if (!client.isConnected()) {
            return PendingResults.immediatePendingResult(new SessionReadResult(new Status(FitnessStore.API_NOT_CONNECTED),
                    Collections.<Session>emptyList(), new HashMap<Session, java.util.List<DataSet>>()));
        }
        return PendingResults.immediatePendingResult(FitnessStore.get().read(client.getContext().getPackageName(), request));
    }
}
