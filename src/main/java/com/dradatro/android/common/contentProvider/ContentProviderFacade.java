package com.dradatro.android.common.contentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.dradatro.android.common.contentProvider.statements.Delete;
import com.dradatro.android.common.contentProvider.statements.Insert;
import com.dradatro.android.common.contentProvider.statements.Query;
import com.dradatro.android.common.contentProvider.statements.Update;

import java.util.List;

/**
 * A group of tables served by the shared content provider: its URIs, its schema and its version.
 * The provider asks each facade whether a URI is its own (matchesUri gives the URI's code or -1)
 * and then which table the code stands for.
 */
public abstract class ContentProviderFacade {
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Context context;

    public ContentProviderFacade(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected Context getContext() {
        return context;
    }

    protected final void addUri(String path, int code) {
        uriMatcher.addURI(getAuthority(context), path, code);
    }

    public int matchesUri(Uri uri) {
        return uriMatcher.match(uri);
    }

    public abstract int getCurrentVersion();

    public abstract String getName();

    public abstract String getAuthority(Context context);

    public abstract List<String> getCreateTableStatements();

    public abstract List<String> getCreateIndexStatements();

    public abstract List<String> getCreateInitialDataStatements();

    public abstract String getType(Uri uri);

    public abstract String getTable(int match);

    /**
     * Statements that bring the facade's tables from one version to the next.
     */
    public abstract List<String> onUpgrade(int from, int to);

    public Query query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return new Query(projection, selection, selectionArgs, sortOrder);
    }

    public Insert insert(Uri uri, ContentValues values) {
        return new Insert(values);
    }

    public Update update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return new Update(values, selection, selectionArgs);
    }

    public Delete delete(Uri uri, String selection, String[] selectionArgs) {
        return new Delete(selection, selectionArgs);
    }

    public Bundle call(SQLiteDatabase db, Uri uri, String method, String filter, Bundle extra) {
        return null;
    }

    /**
     * Tells observers of the given code's URI that its rows changed.
     */
    public void notifyDependencies(int match) {
        String table = getTable(match);
        if (table != null) {
            context.getContentResolver().notifyChange(Uri.parse("content://" + getAuthority(context) + "/" + getType(match)), null);
        }
    }

    private String getType(int match) {
        return getTable(match).split(" ")[0];
    }
}
