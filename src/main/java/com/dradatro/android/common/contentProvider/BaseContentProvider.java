/*
 * Serves a SQLite database through a ContentProvider by delegating each URI to the first
 * ContentProviderFacade whose matchesUri returns a non-negative index. That index picks the table
 * through getTable, and the facade builds a Delete, Insert, Query or Update statement that this
 * class runs on the database from the subclass's getDbHelper. Query also handles raw SQL and
 * transaction control, marked by the first selection argument or by the transaction URI. The
 * facade list and UriMatcher are static, so they are shared by every provider instance in the
 * process.
 */
package com.dradatro.android.common.contentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dradatro.android.common.contentProvider.statements.Delete;
import com.dradatro.android.common.contentProvider.statements.Insert;
import com.dradatro.android.common.contentProvider.statements.Query;
import com.dradatro.android.common.contentProvider.statements.Update;

import java.util.Arrays;
import java.util.List;

public abstract class BaseContentProvider extends ContentProvider {
	/**
	 * Uses the runtime class, so log lines carry the concrete subclass name.
	 */
	protected final String TAG = this.getClass().getSimpleName();
	protected static final String CONTENT = "content://";
	
	/**
	 * Subclasses return true to log raw SQL passed through query.
	 */
	public boolean doLog() {
		return false;
	}

	private static final String PATH_TRANSACTION = "transaction";
	public static final String BEGIN = "beginTransaction";
	public static final String COMMIT = "commitTransaction";
	public final static String ROLLBACK = "rollbackTransaction";
	public final static String RAW_QUERY = "rawQuery";
	public final static String RAW_EXEC = "rawExec";

	/**
	 * Set in onCreate from the provider's authority; it stays null until a provider has been
	 * created.
	 */
	public static Uri CONTENT_URI_TRANSACTION;
	private static final int CODE_TRANSACTION = 0;

	private static final UriMatcher uriMatcher;

	/**
	 * Loaded in onCreate for this authority and reloaded by getFacades without an authority when
	 * null or empty.
	 */
	private static List<ContentProviderFacade> facades = null;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	}

	@Override
	public boolean onCreate() {
		String authority = this.getAuthority();
		facades = FacadeUtils.getFacades(getContext(), authority);
		CONTENT_URI_TRANSACTION = Uri.parse(CONTENT + authority + "/" + PATH_TRANSACTION);
		// Only the transaction path is registered here, so every other URI reaches the facade
		// loop.
		uriMatcher.addURI(authority, PATH_TRANSACTION, CODE_TRANSACTION);
		return true;
	}

	protected String getAuthority() {
		return getContext().getPackageName() + ".contentProvider.SQLite";
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = this.getDbHelper().getWritableDatabase();
		int numInserted = 0;

		db.beginTransaction();
		try {
			// All rows go in one transaction through insert, so facade matching and table mapping
			// apply to each row.
			for (ContentValues cv : values) {
				this.insert(uri, cv);
				numInserted++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a URI that matches no facade, ends the transaction without
			// success and reports 0. A db.insert failure returns -1 without throwing, so that row
			// is still counted.
			numInserted = 0;
		} finally {
			db.endTransaction();
		}

		return numInserted;
	}

	@Override
	public Bundle call(String method, String filter, Bundle extra) {

		// The target URI travels in the extras under the key "uri"; without it, or with no
		// matching facade, the result is null.
		Uri u = extra.getParcelable("uri");
		SQLiteDatabase db = this.getDbHelper().getWritableDatabase();

		if (u != null) {
			for (ContentProviderFacade f : this.getFacades()) {
				if (f.matchesUri(u) >= 0) {
					return f.call(db, u, method, filter, extra);
				}
			}
		}

		return null;

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteOpenHelper dbHelper = this.getDbHelper();
		// Stays -1 only when there is no database helper; otherwise it is the number of rows
		// deleted, or an exception is thrown.
		int result = -1;
		if (dbHelper != null) {
			boolean match = false;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			for (ContentProviderFacade f : this.getFacades()) {
				int facadeIndicator = f.matchesUri(uri);
				if (facadeIndicator >= 0) {
					match = true;
					Delete d = f.delete(uri, selection, selectionArgs);
					// The facade builds the where clause, but the table always comes from the
					// matched index.
					d.setTableName(f.getTable(facadeIndicator));
					result = db.delete(d.getTableName(), d.getWhereClause(), d.getWhereArgs());
					break;
				}
			}
			if (!match) {
				throw new IllegalArgumentException("uri does not match");
			}
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteOpenHelper dbHelper = this.getDbHelper();
		Uri result = null;

		if (dbHelper == null) {
			result = Uri.parse("Open database first!");
		} else {
			if (values != null) {
				long added = 0;
				boolean match = false;
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				for (ContentProviderFacade f : this.getFacades()) {
					int facadeIndicator = f.matchesUri(uri);
					if (facadeIndicator >= 0) {
						match = true;
						Insert i = f.insert(uri, values);
						i.setTableName(f.getTable(facadeIndicator));
						added = db.insert(i.getTableName(), i.getNullColumnHack(), i.getValues());
						break;
					}
				}
				if (match) {
					// The returned Uri holds only the new row id as text: row 42 gives "42", and a
					// failed db.insert gives "-1".
					result = Uri.parse(String.valueOf(added));
				} else {
					throw new IllegalArgumentException("uri does not match");
				}
			} else {
				// Null values are not an error; they produce a message Uri instead of a row id.
				result = Uri.parse("no values to insert");
			}
		}

		return result;
	}

	public Uri replace(Uri uri, ContentValues values) {
		SQLiteOpenHelper dbHelper = this.getDbHelper();
		Uri result = null;

		if (dbHelper == null) {
			result = Uri.parse("Open database first!");
		} else {
			if (values != null) {
				long added = -1;
				boolean match = false;
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				for (ContentProviderFacade f : this.getFacades()) {
					int facadeIndicator = f.matchesUri(uri);
					if (facadeIndicator >= 0) {
						match = true;
						String tableName = f.getTable(facadeIndicator);
						// Unlike insert, no facade statement is built, so the values go to
						// db.replace unchanged with no null-column hack.
						added = db.replace(tableName, null, values);
						break;
					}
				}
				if (match) {
					result = Uri.parse(String.valueOf(added));
				} else {
					throw new IllegalArgumentException("uri does not match");
				}
			} else {
				result = Uri.parse("no values to insert");
			}
		}

		return result;
	}

	protected void notify(Uri uri) {
		for (ContentProviderFacade f : this.getFacades()) {
			int i = f.matchesUri(uri);
			if (i >= 0) {
				// Only the first matching facade is told, with the index that matched.
				f.notifyDependencies(i);
				break;
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteOpenHelper dbHelper = this.getDbHelper();
		Cursor cursor = null;

		if (dbHelper != null) {

			SQLiteDatabase db = dbHelper.getReadableDatabase();

			// A first selection argument of rawQuery or rawExec switches to raw SQL, with
			// selection holding the statement.
			boolean isRawExec = selectionArgs != null && selectionArgs.length > 0 ? RAW_EXEC.equals(selectionArgs[0]) : false;
			boolean isRawQuery = selectionArgs != null && selectionArgs.length > 0 ? RAW_QUERY.equals(selectionArgs[0]) : false;

			if (selectionArgs != null && selectionArgs.length > 0 && (isRawQuery || isRawExec)) {
				if (doLog()) {
					Log.d(TAG, "raw: " + selection);
				}

				if (isRawQuery) {
					// The marker is dropped before binding: {"rawQuery", "5"} binds "5" to the
					// single "?", and {"rawQuery"} passes null.
					cursor = db.rawQuery(selection, selectionArgs.length > 1 ? Arrays.copyOfRange(selectionArgs, 1, selectionArgs.length) : null);
				} else if (isRawExec) {
					// Runs with no bound arguments and returns a null cursor.
					db.execSQL(selection);
				}
			} else {
				switch (uriMatcher.match(uri)) {
					case CODE_TRANSACTION:
						// The action name in selectionArgs[0] is compared ignoring case, and the
						// call returns a null cursor.
						if (BEGIN.equalsIgnoreCase(selectionArgs[0])) {
							db.beginTransaction();
						} else if (COMMIT.equalsIgnoreCase(selectionArgs[0])) {
							// Commit and rollback do nothing when no transaction is open.
							if (db.inTransaction()) {
								db.setTransactionSuccessful();
								db.endTransaction();
							}
						} else if (ROLLBACK.equalsIgnoreCase(selectionArgs[0])) {
							if (db.inTransaction()) {
								db.endTransaction();
							}
						}
						break;
					default:
						boolean match = false;
						for (ContentProviderFacade f : this.getFacades()) {
							int facadeIndicator = f.matchesUri(uri);
							if (facadeIndicator >= 0) {
								match = true;
								Query q = f.query(uri, projection, selection, selectionArgs, sortOrder);
								q.setTableName(f.getTable(facadeIndicator));
								cursor = db.query(q.isDistinct(), q.getTableName(), q.getColumns(), q.getSelection(), q.getSelectionArgs(),
										q.getGroupBy(), q.getHaving(), q.getOrderBy(), q.getLimit());
								// Cursors watch the query URI, so a change notified on that URI
								// tells their observers to reload.
								cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
								break;
							}
						}
						if (!match) {
							throw new IllegalArgumentException("uri does not match");
						}
						break;
				}
			}
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteOpenHelper dbHelper = this.getDbHelper();
		// -1 means the database helper or values were null; a URI that matches no facade throws
		// instead.
		int result = -1;
		if (dbHelper != null && values != null) {
			boolean match = false;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			for (ContentProviderFacade f : this.getFacades()) {
				int facadeIndicator = f.matchesUri(uri);
				if (facadeIndicator >= 0) {
					match = true;
					Update u = f.update(uri, values, selection, selectionArgs);
					u.setTableName(f.getTable(facadeIndicator));
					result = db.update(u.getTableName(), u.getValues(), u.getWhereClause(), u.getWhereArgs());
					break;
				}
			}
			if (!match) {
				throw new IllegalArgumentException("uri does not match");
			}
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		boolean match = false;
		String result = null;
		for (ContentProviderFacade f : this.getFacades()) {
			if (f.matchesUri(uri) >= 0) {
				result = f.getType(uri);
				match = true;
				break;
			}
		}
		if (!match) {
			throw new IllegalArgumentException("uri does not match");
		}
		return result;
	}

	public abstract SQLiteOpenHelper getDbHelper();

	public List<ContentProviderFacade> getFacades() {
		// An empty list also triggers a reload, so a failed load in onCreate is retried on each
		// access.
		if (facades == null || facades.isEmpty()) {
			facades = FacadeUtils.getFacades(this.getContext());
		}
		return facades;
	}

	public static final String QUERY_PARAMETER_DO_NOTIFY = "doNotify";
	public static final String QUERY_PARAMETER_DO_NOTIFY_ID = "doNotifyId";
	public static final String QUERY_PARAMETER_DO_NOTIFY_TYPE = "doNotifyType";
	public static final String QUERY_PARAMETER_DO_REPLACE = "doReplace";
	public static final String QUERY_PARAMETER_JUST_NOTIFY = "doNotifyType";

}
