/*
 * Carries the new values, the where clause and its arguments for an update, and Statement supplies
 * the table. In SQLiteDatabase.update, a null clause changes every row, and each ? takes the next
 * argument in order.
 */
package com.dradatro.android.common.contentProvider.statements;

import android.content.ContentValues;

/**
 * The parts of an SQLiteDatabase.update call.
 */
public class Update extends Statement {
    private final ContentValues values;
    private final String whereClause;
    private final String[] whereArgs;

    public Update(ContentValues values, String whereClause, String[] whereArgs) {
        this.values = values;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    public ContentValues getValues() {
        return values;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
