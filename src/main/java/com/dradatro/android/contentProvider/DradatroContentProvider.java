/*
 * Serves the app's workout data from one SQLite database through content URIs whose authority is
 * the package name plus ".contentProvider.SQLite". onCreate fills the public URI constants,
 * registers each path with a UriMatcher code and opens the database. insert, query, update, delete
 * and bulkInsert each switch on that code to pick a table, and hand unmatched codes to
 * BaseContentProvider. The one static DatabaseHelper is shared by every instance and by
 * insertValues; while it is null, query returns null, update, delete and bulkInsert return -1, and
 * insert returns a Uri built from a message. Most writes notify the changed URI through both the
 * ContentResolver and the base class, while the NoNotify variants let callers write quietly and
 * signal once later through sessionsDoNotify.
 */
package com.dradatro.android.contentProvider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradatro.android.common.contentProvider.BaseContentProvider;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class DradatroContentProvider extends BaseContentProvider {
   /**
    * Public URI constants stay null until onCreate assigns them, so getSessionUri,
    * getRouteServerIdUri and any caller that reads them need the provider to have been created
    * first.
    */
   public static Uri reOpenUri;
   public static Uri transactionUri;
   public static Uri sessionsSummaryUri;
   public static Uri sessionsUri;
   public static Uri sessionsNoNotifyUri;
   public static Uri sessionsDoNotifyUri;
   public static Uri sessionGpsUri;
   public static Uri sessionHrUri;
   public static Uri sessionSpeedUri;
   public static Uri sessionAltitudeUri;
   public static Uri sessionHrZonesUri;
   public static Uri sessionGradientUri;
   public static Uri sessionGeotagsUri;
   public static Uri sessionGeotagsServerIdUri;
   public static Uri sessionCadenceUri;
   public static Uri sessionCadenceZonesUri;
   public static Uri cadenceZoneSettingsUri;
   public static Uri sessionFastestPathUri;
   public static Uri workoutsUri;
   public static Uri routesUri;
   public static Uri routesServerIdUri;
   public static Uri routesNoNotifyUri;
   public static Uri routeSearchHistoryUri;
   public static Uri hrZoneSettingsUri;
   public static Uri sensorUsageStatisticUri;
   /**
    * Static, so every provider instance and insertValues share one helper; closeDatabase sets it
    * back to null, and openDatabase builds a new one only while it is null.
    */
   private static DatabaseHelper databaseHelper;
   /**
    * The -1 passed here is the code match returns for unregistered URIs, which sends them to each
    * method's default branch and so to the base class.
    */
   private static final UriMatcher uriMatcher = new UriMatcher(-1);

   /**
    * Builds every URI from the runtime package name, registers the match codes (0 and 1 for
    * control paths, 1xx sessions, 2xx per-session samples, 3xx workouts, 4xx routes, 100x settings
    * and statistics) and opens the database. It also runs again from query code 1, so it must stay
    * able to replace an already open database.
    */
   @Override
   public boolean onCreate() {
      super.onCreate();
      // The authority follows the installed package, so two builds with different package names
      // use different authorities.
      String authority = this.getContext().getPackageName() + ".contentProvider.SQLite";
      reOpenUri = Uri.parse("content://" + authority + "/reOpen");
      transactionUri = Uri.parse("content://" + authority + "/transaction");
      sessionsSummaryUri = Uri.parse("content://" + authority + "/sessionsSummary");
      sessionsUri = Uri.parse("content://" + authority + "/sessions");
      sessionsNoNotifyUri = Uri.parse("content://" + authority + "/sessionsNoNotify");
      sessionsDoNotifyUri = Uri.parse("content://" + authority + "/sessionsDoNotify");
      sessionGpsUri = Uri.parse("content://" + authority + "/sessionGps");
      sessionHrUri = Uri.parse("content://" + authority + "/sessionHr");
      sessionSpeedUri = Uri.parse("content://" + authority + "/sessionSpeed");
      sessionAltitudeUri = Uri.parse("content://" + authority + "/sessionAltitude");
      sessionHrZonesUri = Uri.parse("content://" + authority + "/sessionHrZones");
      sessionGradientUri = Uri.parse("content://" + authority + "/sessionGradient");
      sessionGeotagsUri = Uri.parse("content://" + authority + "/sessionGeotags");
      sessionGeotagsServerIdUri = Uri.parse("content://" + authority + "/sessionGeotagsServerId");
      sessionCadenceUri = Uri.parse("content://" + authority + "/sessionCadence");
      sessionCadenceZonesUri = Uri.parse("content://" + authority + "/sessionCadenceZones");
      cadenceZoneSettingsUri = Uri.parse("content://" + authority + "/cadenceZoneSettings");
      sessionFastestPathUri = Uri.parse("content://" + authority + "/sessionFastestPath");
      workoutsUri = Uri.parse("content://" + authority + "/workouts");
      routesUri = Uri.parse("content://" + authority + "/routes");
      routesServerIdUri = Uri.parse("content://" + authority + "/routesServerId");
      routesNoNotifyUri = Uri.parse("content://" + authority + "/routesNoNotify");
      routeSearchHistoryUri = Uri.parse("content://" + authority + "/routeSearchHistory");
      hrZoneSettingsUri = Uri.parse("content://" + authority + "/hrZoneSettings");
      sensorUsageStatisticUri = Uri.parse("content://" + authority + "/sensorUsageStatistic");
      // A "#" in a pattern matches only a numeric segment, so "sessions/12" gives 103 and
      // "routesServerId/55" gives 402, while a non-numeric server id finds no match.
      uriMatcher.addURI(authority, "reOpen", 1);
      uriMatcher.addURI(authority, "transaction", 0);
      uriMatcher.addURI(authority, "sessionsSummary", 101);
      uriMatcher.addURI(authority, "sessions", 102);
      uriMatcher.addURI(authority, "sessions/#", 103);
      uriMatcher.addURI(authority, "sessionsNoNotify", 104);
      uriMatcher.addURI(authority, "sessionsDoNotify", 105);
      uriMatcher.addURI(authority, "sessionGps", 200);
      uriMatcher.addURI(authority, "sessionHr", 201);
      uriMatcher.addURI(authority, "sessionSpeed", 202);
      uriMatcher.addURI(authority, "sessionAltitude", 203);
      uriMatcher.addURI(authority, "sessionHrZones", 204);
      uriMatcher.addURI(authority, "sessionGradient", 205);
      uriMatcher.addURI(authority, "sessionGeotags", 206);
      uriMatcher.addURI(authority, "sessionGeotagsServerId", 207);
      uriMatcher.addURI(authority, "sessionCadence", 208);
      uriMatcher.addURI(authority, "sessionCadenceZones", 210);
      uriMatcher.addURI(authority, "cadenceZoneSettings", 1004);
      uriMatcher.addURI(authority, "sessionFastestPath", 209);
      uriMatcher.addURI(authority, "workouts", 300);
      uriMatcher.addURI(authority, "routes", 400);
      uriMatcher.addURI(authority, "routes/#", 401);
      uriMatcher.addURI(authority, "routesServerId/#", 402);
      uriMatcher.addURI(authority, "routesNoNotify", 403);
      uriMatcher.addURI(authority, "routeSearchHistory", 404);
      uriMatcher.addURI(authority, "hrZoneSettings", 1002);
      uriMatcher.addURI(authority, "sensorUsageStatistic", 1003);
      // Closing first lets a reOpen request drop the current helper, so openDatabase builds a new
      // one that follows the current DataLocation setting; the preference string goes through
      // Integer.valueOf, which throws NumberFormatException for non-numeric text.
      closeDatabase();
      // data location "1" keeps the database in internal storage
      return this.openDatabase(Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this.getContext())
            .getString("DataLocation", "1")).intValue() == 1);
   }

   /**
    * Exposes the shared helper to the base class; it is null before onCreate or whenever opening
    * left no helper.
    */
   @Override
   public SQLiteOpenHelper getDbHelper() {
      return databaseHelper;
   }

   /**
    * Returns true at once if a helper already exists, without checking it again. Otherwise it
    * builds a helper for external storage or internal storage and opens it, returning false when
    * the open yields null or throws SQLiteException; the failed helper stays assigned in that
    * case.
    */
   private boolean openDatabase(boolean useInternalStorage) {
      boolean opened = true;
      if(databaseHelper == null) {
         closeDatabase();
         // External storage is used only when the setting does not ask for internal storage and
         // storage is mounted; in every other case the helper gets a null path.
         if(!useInternalStorage && FileUtil.isExternalStorageMounted()) {
            String path = FileUtil.getExternalDataPath(this.getContext());
            // The external path can be null, so the directory is created only for a real path, and
            // the null is still passed on to the helper.
            if(path != null) {
               FileUtil.createDirectory(path);
            }
            databaseHelper = new DatabaseHelper(this.getContext(), path);
         } else {
            databaseHelper = new DatabaseHelper(this.getContext(), null);
         }
         try {
            // Asking for the writable database here opens or creates the file now, so a bad
            // location shows up as onCreate returning false rather than at the first query.
            if(databaseHelper.getWritableDatabase() == null) {
               opened = false;
            }
         } catch(SQLiteException e) {
            Log.d("rtContentProvider", "openDatabaseFile - catch", e);
            opened = false;
         }
      }
      return opened;
   }

   /**
    * getWritableDatabase opens the database if it was not already open, and the result is then
    * closed before the helper itself; clearing the field is what lets openDatabase build a fresh
    * helper afterwards.
    */
   private static void closeDatabase() {
      if(databaseHelper != null) {
         databaseHelper.getWritableDatabase().close();
         databaseHelper.close();
         databaseHelper = null;
      }
   }

   /**
    * Returns a plain table-style name for list URIs rather than a MIME type. Codes with no case
    * here (0, 1, 103, 105, 401, 402, 403) and unmatched URIs get the base class's answer.
    */
   @Override
   public String getType(Uri uri) {
      String type;
      switch(uriMatcher.match(uri)) {
      case 101:
         type = "sessionsSummary";
         break;
      case 102:
         type = "sessions";
         break;
      case 104:
         type = "sessionsNoNotify";
         break;
      case 200:
         type = "sessionGps";
         break;
      case 201:
         type = "sessionHr";
         break;
      case 202:
         type = "sessionSpeed";
         break;
      case 203:
         type = "sessionAltitude";
         break;
      case 204:
         type = "sessionHrZones";
         break;
      case 205:
         type = "sessionGradient";
         break;
      case 206:
         type = "sessionGeotags";
         break;
      case 207:
         type = "sessionGeotagsServerId";
         break;
      case 208:
         type = "sessionCadence";
         break;
      case 209:
         type = "sessionFastestPath";
         break;
      case 210:
         type = "sessionCadenceZones";
         break;
      case 300:
         type = "workouts";
         break;
      case 400:
         type = "routes";
         break;
      case 404:
         type = "routeSearchHistory";
         break;
      case 1002:
         type = "hrZoneSettings";
         break;
      case 1003:
         type = "sensorUsageStatistic";
         break;
      case 1004:
         type = "cadenceZoneSettings";
         break;
      default:
         type = super.getType(uri);
      }

      return type;
   }

   /**
    * Inserts one row into the table picked by the match code and returns the new row id as a Uri
    * path, for example row 42 gives Uri "42" and a failed SQLite insert gives "-1". Unmatched
    * codes return whatever the base class gives, without the row-id conversion.
    */
   @Override
   public Uri insert(Uri uri, ContentValues values) {
      boolean notifySessions = false;
      Uri result;
      if(databaseHelper == null) {
         // A missing helper or missing values give a Uri holding a message text rather than an
         // exception, so callers cannot tell these apart from a row id by type alone.
         result = Uri.parse("Open database first!");
      } else if(values == null) {
         result = Uri.parse("no values to insert");
      } else {
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         long rowId = -1L;
         System.currentTimeMillis();
         boolean notifyUri = true;
         switch(uriMatcher.match(uri)) {
         // Code 102 marks notifySessions and then runs the shared 104 insert. Both always notify
         // sessionsSummaryUri, but only 102 also notifies the inserted URI, because notifyUri
         // takes the flag's value.
         case 102:
            notifySessions = true;
         case 104:
            rowId = db.insert("session", null, values);
            this.getContext().getContentResolver().notifyChange(sessionsSummaryUri, null);
            this.notify(sessionsSummaryUri);
            notifyUri = notifySessions;
            result = null;
            break;
         case 200:
            rowId = db.insert("gps", null, values);
            result = null;
            break;
         case 201:
            rowId = db.insert("heartRate", null, values);
            result = null;
            break;
         case 202:
            rowId = db.insert("speed", null, values);
            result = null;
            break;
         case 203:
            rowId = db.insert("elevation", null, values);
            result = null;
            break;
         case 204:
            rowId = db.insert("heartRateZones", null, values);
            result = null;
            break;
         case 205:
            rowId = db.insert("gradientZones", null, values);
            result = null;
            break;
         case 206:
            rowId = db.insert("geotaggedPhoto", null, values);
            result = null;
            break;
         case 208:
            rowId = db.insert("cadence", null, values);
            result = null;
            break;
         case 209:
            rowId = db.insert("fastestPath", null, values);
            result = null;
            break;
         case 210:
            rowId = db.insert("cadenceZones", null, values);
            result = null;
            break;
         case 300:
            rowId = db.insert("workout", null, values);
            result = null;
            break;
         case 400:
            rowId = db.insert("routes", null, values);
            result = null;
            break;
         case 404:
            rowId = db.insert("routeSearchHistory", null, values);
            result = null;
            break;
         case 1002:
            rowId = db.insert("heartRateZoneSettings", null, values);
            result = null;
            break;
         case 1003:
            // Sensor usage rows never send a change notification on insert.
            rowId = db.insert("sensorUsageStatistic", null, values);
            notifyUri = false;
            result = null;
            break;
         case 1004:
            rowId = db.insert("cadenceZoneSettings", null, values);
            result = null;
            break;
         default:
            result = super.insert(uri, values);
         }

         // Each notification goes both to the ContentResolver and to the base class notify, so
         // observers of either kind see the change.
         if(notifyUri) {
            this.getContext().getContentResolver().notifyChange(uri, null);
            this.notify(uri);
         }

         // A null result marks a case handled here, which is then replaced with the row id; the
         // base-class result from the default branch is kept as it is.
         if(result == null) {
            result = Uri.parse(String.valueOf(rowId));
         }
      }

      return result;
   }

   /**
    * Returns a cursor for the table or join chosen by the match code, or null for control codes
    * and when no helper exists. A first selection argument of "rawQuery" bypasses the switch for
    * any URI, and every non-null cursor is registered for change notifications.
    */
   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      Cursor cursor = null;
      Uri notificationUri = null;
      if(databaseHelper != null) {
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         System.currentTimeMillis();
         // The current user id is read before the switch on every query with an open helper,
         // although only codes 101 and 102 use it, so all queries rely on the view model's user
         // settings being available.
         long userId = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue();
         boolean hasSelectionArgs = selectionArgs != null && selectionArgs.length > 0;
         // a first selection argument "rawQuery" runs the selection as plain SQL
         boolean isRawQuery = hasSelectionArgs && "rawQuery".equals(selectionArgs[0]);

         if(hasSelectionArgs && isRawQuery) {
            // In raw mode the selection string is the whole SQL statement, and no arguments are
            // bound, since the first argument only carries the marker.
            cursor = db.rawQuery(selection, null);
         } else {
            switch(uriMatcher.match(uri)) {
            // Transactions are driven through query: the first selection argument names the
            // action, so this code needs at least one argument. SQLiteDatabase ties a transaction
            // to the calling thread, so begin and commit must come from the same thread; commit
            // and rollback do nothing outside a transaction, and rollback just ends it without
            // marking success.
            case 0:
               if("beginTransaction".equalsIgnoreCase(selectionArgs[0])) {
                  db.beginTransaction();
               } else if("commitTransaction".equalsIgnoreCase(selectionArgs[0])) {
                  if(db.inTransaction()) {
                     db.setTransactionSuccessful();
                     db.endTransaction();
                  }
               } else if("rollbackTransaction".equalsIgnoreCase(selectionArgs[0]) && db.inTransaction()) {
                  db.endTransaction();
               }
               cursor = null;
               break;
            // Reruns onCreate, which closes and reopens the database at the currently chosen
            // location, then tells session observers to requery against the new file.
            case 1:
               onCreate();
               this.getContext().getContentResolver().notifyChange(sessionsUri, null);
               this.notify(sessionsUri);
               cursor = null;
               break;
            case 101:
               // Limits the summary to the current user unless the selection already mentions
               // userId. With user 7, "sportType=?" becomes "(sportType=?) and session.userId=7"
               // and an empty selection becomes "session.userId=7"; the aggregates then return a
               // single row.
               if(selection != null && selection.length() > 0) {
                  if(!selection.contains("userId")) {
                     selection = "(" + selection + ") and session.userId=" + String.valueOf(userId);
                  }
               } else {
                  selection = "session.userId=" + String.valueOf(userId);
               }
               cursor = db.rawQuery("select count(*) as sessionCount, sum(distance) as sumDistance, sum(runtime) as sumRuntime, sum(calories) as sumCalories, sum(numberOfCheeringsReceived) as sumCheerings, sum(elevationGain) as sumElevationGain, sum(elevationLoss) as sumElevationLoss, min(startTime) as startTime from session where "
                     + selection + ";", selectionArgs);
               break;
            // Applies the same per-user rule as the summary, but reads plain session rows with the
            // caller's projection and sort order.
            case 102:
               String sessionSelection;
               if(selection != null && selection.length() > 0) {
                  if(!selection.contains("userId")) {
                     sessionSelection = "(" + selection + ") and session.userId=" + String.valueOf(userId);
                  } else {
                     sessionSelection = selection;
                  }
               } else {
                  sessionSelection = "session.userId=" + String.valueOf(userId);
               }
               cursor = db.query("session", projection, sessionSelection, selectionArgs, null, null, sortOrder);
               break;
            // Reads one session joined to its route, matched on session.routeId =
            // routes.globalRouteId; the left join keeps sessions without a route. The id comes
            // from the second path segment, so "sessions/12" selects session._ID=12 and the
            // caller's selection is not used.
            case 103:
               cursor = db.query("session LEFT JOIN routes ON session.routeId = routes.globalRouteId",
                     projection == null ? JoinedTables.SessionWithRoute.PROJECTION : projection,
                     "session._ID=" + uri.getPathSegments().get(1), selectionArgs, null, null, sortOrder);
               break;
            // Changes no data; it only notifies the session list and the summary, letting a caller
            // that wrote through the NoNotify URIs refresh observers once at the end.
            case 105:
               this.getContext().getContentResolver().notifyChange(sessionsUri, null);
               this.getContext().getContentResolver().notifyChange(sessionsSummaryUri, null);
               this.notify(sessionsUri);
               this.notify(sessionsSummaryUri);
               cursor = null;
               break;
            case 200:
               cursor = db.query("gps", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 201:
               cursor = db.query("heartRate", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 202:
               cursor = db.query("speed", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 203:
               cursor = db.query("elevation", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 204:
               cursor = db.query("heartRateZones", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 205:
               cursor = db.query("gradientZones", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 206:
               cursor = db.query("geotaggedPhoto", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            // Joins each photo to its session through internalSessionId, with a default projection
            // when none is given; the left join keeps photos whose session is absent.
            case 207:
               cursor = db.query("geotaggedPhoto LEFT JOIN session ON geotaggedPhoto.internalSessionId=session._ID",
                     projection == null ? JoinedTables.GeotaggedPhotoWithSession.PROJECTION : projection,
                     selection, selectionArgs, null, null, sortOrder);
               break;
            case 208:
               cursor = db.query("cadence", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 209:
               cursor = db.query("fastestPath", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 210:
               cursor = db.query("cadenceZones", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 300:
               cursor = db.query("workout", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 400:
               cursor = db.query("routes", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            // Looks up a route by its local _id taken from the path; the caller's selection is not
            // used here.
            case 401:
               cursor = db.query("routes", projection, "_id=" + uri.getPathSegments().get(1),
                     selectionArgs, null, null, sortOrder);
               break;
            case 402:
               // The server id is quoted as a text literal and ANDed with any selection, so
               // "routesServerId/55" with selection "x=1" becomes "x=1 AND globalRouteId='55'".
               String routeSelection = "globalRouteId='" + uri.getPathSegments().get(1) + "'";
               cursor = db.query("routes", projection, selection != null ? selection + " AND " + routeSelection : routeSelection,
                     selectionArgs, null, null, sortOrder);
               // The cursor watches the routes list URI rather than the per-id URI, so it
               // refreshes whenever routes are written through routesUri.
               notificationUri = routesUri;
               break;
            case 404:
               cursor = db.query("routeSearchHistory", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 1002:
               cursor = db.query("heartRateZoneSettings", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 1003:
               cursor = db.query("sensorUsageStatistic", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            case 1004:
               cursor = db.query("cadenceZoneSettings", projection, selection, selectionArgs, null, null, sortOrder);
               break;
            default:
               cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
         }

         System.currentTimeMillis();
         // Null cursors from the control codes get no notification URI; every other cursor watches
         // either the override set above or the URI it was queried with.
         if(cursor != null && notificationUri != null) {
            cursor.setNotificationUri(this.getContext().getContentResolver(), notificationUri);
         } else if(cursor != null) {
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
         }
      }

      return cursor;
   }

   /**
    * Updates rows in the table chosen by the match code and returns the count, or -1 when there is
    * no helper or no values. Unmatched codes go to the base class.
    */
   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      boolean notifyUri = true;
      boolean notifyRoutes = false;
      int updated;
      if(databaseHelper != null && values != null) {
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         System.currentTimeMillis();
         switch(uriMatcher.match(uri)) {
         case 102:
            updated = db.update("session", values, selection, selectionArgs);
            // Any session update through the list URI also refreshes the summary, since totals
            // such as distance and runtime come from these rows.
            this.getContext().getContentResolver().notifyChange(sessionsSummaryUri, null);
            this.notify(sessionsSummaryUri);
            break;
         case 103:
            // Updates only the session named by the path id, for example "sessions/12" gives
            // session._ID=12; the caller's selection is ignored but its arguments are still
            // passed.
            updated = db.update("session", values,
                  "session._ID=" + uri.getPathSegments().get(1), selectionArgs);
            this.getContext().getContentResolver().notifyChange(sessionsSummaryUri, null);
            this.notify(sessionsSummaryUri);
            break;
         case 104:
            // The NoNotify variant writes without notifying the URI or the summary.
            updated = db.update("session", values, selection, selectionArgs);
            notifyUri = false;
            break;
         case 200:
            updated = db.update("gps", values, selection, selectionArgs);
            break;
         case 201:
            updated = db.update("heartRate", values, selection, selectionArgs);
            break;
         case 202:
            updated = db.update("speed", values, selection, selectionArgs);
            break;
         case 203:
            updated = db.update("elevation", values, selection, selectionArgs);
            break;
         case 204:
            updated = db.update("heartRateZones", values, selection, selectionArgs);
            break;
         case 205:
            updated = db.update("gradientZones", values, selection, selectionArgs);
            break;
         case 206:
            updated = db.update("geotaggedPhoto", values, selection, selectionArgs);
            break;
         case 208:
            updated = db.update("cadence", values, selection, selectionArgs);
            break;
         case 209:
            updated = db.update("fastestPath", values, selection, selectionArgs);
            break;
         case 210:
            updated = db.update("cadenceZones", values, selection, selectionArgs);
            break;
         case 300:
            updated = db.update("workout", values, selection, selectionArgs);
            break;
         case 400:
            // Code 400 sets the flag and falls into the 403 update, so the same routes write
            // notifies only for the plain routes URI.
            notifyRoutes = true;
         case 403:
            updated = db.update("routes", values, selection, selectionArgs);
            notifyUri = notifyRoutes;
            break;
         case 404:
            updated = db.update("routeSearchHistory", values, selection, selectionArgs);
            break;
         case 1002:
            updated = db.update("heartRateZoneSettings", values, selection, selectionArgs);
            break;
         case 1003:
            updated = db.update("sensorUsageStatistic", values, selection, selectionArgs);
            break;
         case 1004:
            updated = db.update("cadenceZoneSettings", values, selection, selectionArgs);
            break;
         default:
            updated = super.update(uri, values, selection, selectionArgs);
         }

         System.currentTimeMillis();
         if(notifyUri) {
            this.getContext().getContentResolver().notifyChange(uri, null);
            this.notify(uri);
         }
      } else {
         Log.d("rtContentProvider", "update: dbHelper == null || values == null");
         updated = -1;
      }

      return updated;
   }

   /**
    * Deletes rows from the table chosen by the match code and returns the count, or -1 when there
    * is no helper; unmatched codes go to the base class.
    */
   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      boolean notifyUri = true;
      boolean notifyTable = false;
      int deleted;
      if(databaseHelper == null) {
         deleted = -1;
      } else {
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         System.currentTimeMillis();
         switch(uriMatcher.match(uri)) {
         case 102:
            // Code 102 falls into the 104 delete with notifyTable set, so only the plain sessions
            // URI sends a notification; neither variant notifies the summary here.
            notifyTable = true;
         case 104:
            deleted = db.delete("session", selection, selectionArgs);
            notifyUri = notifyTable;
            break;
         case 103:
            // Deletes only the session named by the path id and refreshes the summary, whose
            // totals depend on that row.
            deleted = db.delete("session", "session._ID=" + uri.getPathSegments().get(1), selectionArgs);
            this.getContext().getContentResolver().notifyChange(sessionsSummaryUri, null);
            this.notify(sessionsSummaryUri);
            break;
         case 200:
            deleted = db.delete("gps", selection, selectionArgs);
            break;
         case 201:
            deleted = db.delete("heartRate", selection, selectionArgs);
            break;
         case 202:
            deleted = db.delete("speed", selection, selectionArgs);
            break;
         case 203:
            deleted = db.delete("elevation", selection, selectionArgs);
            break;
         case 204:
            deleted = db.delete("heartRateZones", selection, selectionArgs);
            break;
         case 205:
            deleted = db.delete("gradientZones", selection, selectionArgs);
            break;
         case 206:
            deleted = db.delete("geotaggedPhoto", selection, selectionArgs);
            break;
         case 208:
            deleted = db.delete("cadence", selection, selectionArgs);
            break;
         case 209:
            deleted = db.delete("fastestPath", selection, selectionArgs);
            break;
         case 210:
            deleted = db.delete("cadenceZones", selection, selectionArgs);
            break;
         case 300:
            deleted = db.delete("workout", selection, selectionArgs);
            break;
         case 400:
            // Same pattern as for sessions: code 400 enables the notification and shares the 403
            // delete.
            notifyTable = true;
         case 403:
            deleted = db.delete("routes", selection, selectionArgs);
            notifyUri = notifyTable;
            break;
         case 404:
            deleted = db.delete("routeSearchHistory", selection, selectionArgs);
            break;
         case 1002:
            deleted = db.delete("heartRateZoneSettings", selection, selectionArgs);
            break;
         case 1003:
            deleted = db.delete("sensorUsageStatistic", selection, selectionArgs);
            // Sensor usage rows never send a change notification on delete.
            notifyUri = false;
            break;
         case 1004:
            deleted = db.delete("cadenceZoneSettings", selection, selectionArgs);
            break;
         default:
            deleted = super.delete(uri, selection, selectionArgs);
         }

         if(notifyUri) {
            this.getContext().getContentResolver().notifyChange(uri, null);
            this.notify(uri);
         }
      }

      return deleted;
   }

   /**
    * Inserts all rows inside one transaction and returns how many succeeded, or -1 for no helper
    * or a null array. Tables without a case, such as heartRateZones, go to the base class inside
    * the same open transaction. For that default branch the count is the array length regardless
    * of the base result, and only a result of 0 or less stops the notification.
    */
   @Override
   public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
      boolean notifyUri = true;
      int inserted = 0;
      if(databaseHelper == null) {
         inserted = -1;
      } else if(valuesArray == null) {
         inserted = -1;
      } else {
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         // insertValues gets the same database object from the shared helper, so its row inserts
         // join this transaction.
         db.beginTransaction();
         System.currentTimeMillis();
         switch(uriMatcher.match(uri)) {
         case 102:
            inserted = insertValues(valuesArray, "session");
            // The 102 and 104 branches insert the same session rows and differ only in whether the
            // URI is notified.
            notifyUri = true;
            break;
         case 104:
            inserted = insertValues(valuesArray, "session");
            notifyUri = false;
            break;
         case 200:
            inserted = insertValues(valuesArray, "gps");
            break;
         case 201:
            inserted = insertValues(valuesArray, "heartRate");
            break;
         case 202:
            inserted = insertValues(valuesArray, "speed");
            break;
         case 203:
            inserted = insertValues(valuesArray, "elevation");
            break;
         case 206:
            inserted = insertValues(valuesArray, "geotaggedPhoto");
            break;
         case 208:
            inserted = insertValues(valuesArray, "cadence");
            break;
         case 209:
            inserted = insertValues(valuesArray, "fastestPath");
            break;
         case 400:
            inserted = insertValues(valuesArray, "routes");
            break;
         case 404:
            inserted = insertValues(valuesArray, "routeSearchHistory");
            break;
         case 1003:
            inserted = insertValues(valuesArray, "sensorUsageStatistic");
            notifyUri = false;
            break;
         default:
            inserted = valuesArray.length;
            if(super.bulkInsert(uri, valuesArray) <= 0) {
               notifyUri = false;
            }
         }

         // The transaction commits only if at least one row went in; for example 3 values with one
         // null entry give 2 and commit, while 0 leaves it unmarked so endTransaction rolls it
         // back.
         if(inserted > 0) {
            db.setTransactionSuccessful();
         }

         System.currentTimeMillis();
         db.endTransaction();
         // The notification is sent even when nothing was inserted, unless a branch above turned
         // it off.
         if(notifyUri) {
            this.getContext().getContentResolver().notifyChange(uri, null);
            this.notify(uri);
         }
      }

      return inserted;
   }

   /**
    * Inserts each non-null entry separately and counts only those whose insert did not return -1,
    * so one failed row does not stop the others; a null or empty array gives 0. It reads the
    * static helper directly, so callers must ensure it is not null.
    */
   private static int insertValues(ContentValues[] valuesArray, String table) {
      int inserted = 0;
      if(valuesArray != null && valuesArray.length != 0) {
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         for(ContentValues values : valuesArray) {
            if(values != null && db.insert(table, null, values) != -1L) {
               ++inserted;
            }
         }
      }

      return inserted;
   }

   /**
    * Appends the id as a path segment, for example 12 gives ".../sessions/12", which matches code
    * 103 for the single-session join.
    */
   public static Uri getSessionUri(int sessionId) {
      return Uri.withAppendedPath(sessionsUri, String.valueOf(sessionId));
   }

   /**
    * Appends the server id to the routesServerId path; the result matches code 402 only when the
    * id is numeric.
    */
   public static Uri getRouteServerIdUri(String routeServerId) {
      return Uri.withAppendedPath(routesServerIdUri, routeServerId);
   }
}
