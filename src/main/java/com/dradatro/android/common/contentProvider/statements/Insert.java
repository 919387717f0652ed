/*
 * Carries the values of an insert, and Statement supplies the table.
 */
package com.dradatro.android.common.contentProvider.statements;

import android.content.ContentValues;

/**
 * The parts of an SQLiteDatabase.insert call.
 */
public class Insert extends Statement {
    private final ContentValues values;

    public Insert(ContentValues values) {
        this.values = values;
    }

    /**
     * This is always null, so SQLiteDatabase.insert cannot insert an empty ContentValues as a row
     * of nulls.
     */
    public String getNullColumnHack() {
        return null;
    }

    public ContentValues getValues() {
        return values;
    }
}
