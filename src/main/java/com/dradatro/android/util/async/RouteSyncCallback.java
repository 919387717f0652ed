/*
 * Handles a route sync response by writing its routes and route directories into SessionDatabase,
 * invalidating old routes and saving the server's current time as the list update time. Through
 * shouldLoadTraces, subclasses decide whether to then request a trace for each stored route that
 * lacks one. TraceCallback compresses each returned trace and stores it with its count. Any other
 * result, and every error, goes straight to the subclass's onPostSuccess or onPostError.
 */
package com.dradatro.android.util.async;

import android.content.Context;

import at.dradatro.server.comm.resources.data.routes.RouteDirectorySyncList;
import at.dradatro.server.comm.resources.data.routes.RouteInfo;
import at.dradatro.server.comm.resources.data.routes.RouteTraceResponse;
import at.dradatro.server.comm.resources.data.routes.SyncListResponse;
import at.dradatro.server.comm.resources.data.sportsession.part.TraceData;

import com.dradatro.android.common.util.ByteUtils;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public abstract class RouteSyncCallback implements WebserviceCallback {

    private Context ctx;

    public RouteSyncCallback(Context context) {
        ctx = context.getApplicationContext();
    }

    @Override
    public void onSuccess(int requestDescriptor, Object result) {
        if (result != null && result instanceof SyncListResponse) {
            SyncListResponse syncList = (SyncListResponse) result;

            Collection<RouteInfo> routes = syncList.getRoutes();
            SessionDatabase.getInstance(ctx).updateRoutes(routes);
            for (RouteDirectorySyncList rdsl : syncList.getRouteDirectories()) {
                SessionDatabase.getInstance(ctx).updateRouteDirectory(rdsl);
            }

            // Called only after the new routes and directories are stored.
            SessionDatabase.getInstance(ctx).invalidateOldRoutes();

            // store the sync time of the new list
            DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().routesListUpdatedAt.set(syncList.getNow());


            // When traces are loaded, onPostSuccess is not called from this method, and the trace
            // requests end in no-op callbacks.
            if (shouldLoadTraces()) {
                loadTraces();
            } else {
                onPostSuccess(requestDescriptor, syncList);
            }
        } else {
            onPostSuccess(requestDescriptor, result);
        }
    }

    @Override
    public void onError(int requestDescriptor, Exception e, String info) {
        onPostError(requestDescriptor, e, info);
    }

    private void loadTraces() {
        // Issues one getRouteTrace request per route id and does not wait for any of them.
        List<String> r = SessionDatabase.getInstance(ctx).getRouteIdsWithoutTrace();
        if (r != null && !r.isEmpty()) {
            for (String routeId : r) {
                Webservice.getRouteTrace(PromoRequestBuilder.getRouteTraceRequest(), routeId,
                        new TraceCallback(ctx, routeId) {

                            @Override
                            protected final void onTraceLoaded() {
                            }

                            @Override
                            protected final void onTraceFailed(int code) {
                            }
                        });
            }
        }
    }

    /**
     * Callback for a single route's trace request: subclasses get onTraceLoaded after any success
     * response and onTraceFailed with the request descriptor on error.
     */
    public abstract static class TraceCallback implements WebserviceCallback {
        private String routeId;
        private Context context;

        public TraceCallback(Context context, String routeId) {
            this.context = context.getApplicationContext();
            this.routeId = routeId;
        }


        @Override
        public void onSuccess(int requestDescriptor, Object result) {
            if (result != null && result instanceof RouteTraceResponse) {
                RouteTraceResponse response = (RouteTraceResponse) result;

                try {
                    TraceData traceData = response.getRouteTrace();
                    String trace = null;
                    int count = 0;
                    if (traceData != null) {
                        trace = traceData.getTrace();
                        // A missing count is stored as 0.
                        count = traceData.getCount() != null ? traceData.getCount() : 0;
                    }
                    byte[] traceBytes = trace == null ? null : trace.getBytes();
                    // A missing or empty trace is stored as an empty array rather than null; a
                    // non-empty one is encoded with the platform default charset and compressed.
                    if (traceBytes == null || traceBytes.length == 0) {
                        traceBytes = new byte[0]; // prevent npe
                    } else {
                        traceBytes = ByteUtils.compress(traceBytes);
                    }
                    SessionDatabase.getInstance(context).setRouteTrace(routeId, traceBytes, count);
                } catch (IOException e) {
                }
            }

            // Called even when the result is not a trace response or compression threw, since the
            // IOException is swallowed above.
            onTraceLoaded();
        }

        @Override
        public void onError(int requestDescriptor, Exception e, String info) {
            // The request descriptor is passed on as the failure code.
            onTraceFailed(requestDescriptor);
        }

        protected abstract void onTraceLoaded();

        protected abstract void onTraceFailed(int code);
    }

    protected abstract boolean shouldLoadTraces();

    protected abstract void onPostSuccess(int requestDescriptor, Object result);

    protected abstract void onPostError(int requestDescriptor, Exception e, String info);
}
