package com.dradatro.android.contentProvider;

/**
 * Column lists of the joins the content provider serves.
 */
final class JoinedTables {

    private JoinedTables() {
    }

    /**
     * A session with the name of the route it followed.
     */
    static final class SessionWithRoute {
        static final String[] PROJECTION = append(SessionTables.Session.COLUMNS, "routes.routeName AS routeName");
    }

    /**
     * A photo with the server id of its session.
     */
    static final class GeotaggedPhotoWithSession {
        static final String[] PROJECTION = append(SessionTables.GeotaggedPhoto.COLUMNS, "session.serverSessionId AS serverSessionId");
    }

    private static String[] append(String[] columns, String extra) {
        String[] result = new String[columns.length + 1];
        System.arraycopy(columns, 0, result, 0, columns.length);
        result[columns.length] = extra;
        return result;
    }
}
