package com.dradatro.android.routes;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.util.Base64Helper;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.RouteViewModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * The trace of a stored route. The route sync keeps it as the gzip-compressed Base64 text the
 * server sent (RouteSyncCallback.TraceCallback); this reads it back into the route's points.
 */
public final class StoredRouteTrace {

    private StoredRouteTrace() {
    }

    /**
     * Replaces what the plain reading of the stored route made of its trace. A route without a
     * stored trace, or with an unreadable one, keeps what it has.
     */
    public static void read(ContentResolver resolver, RouteViewModel route) {
        Cursor cursor = resolver.query(DradatroContentProvider.routesUri, new String[]{"routeTrace"}, "_id=?",
                new String[]{String.valueOf(route.getInternalId())}, null);
        byte[] packed = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                packed = cursor.getBlob(0);
            }
            cursor.close();
        }
        if (packed == null || packed.length == 0) {
            return;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(packed));
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            List<RouteGpsData> trace = DradatroUtils.decodeRouteGpsTrace(Base64Helper.decode(text.toByteArray()));
            route.getGpsTrace().clear();
            route.getGpsTrace().addAll(trace);
        } catch (IOException e) {
            // an unreadable trace leaves the route as it was read
        }
    }
}
