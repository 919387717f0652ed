/*
 * Carries the where clause and its arguments for a delete, and Statement supplies the table. In
 * SQLiteDatabase.delete, a null clause removes every row.
 */
package com.dradatro.android.common.contentProvider.statements;

/**
 * The parts of an SQLiteDatabase.delete call.
 */
public class Delete extends Statement {
    private final String whereClause;
    private final String[] whereArgs;

    public Delete(String whereClause, String[] whereArgs) {
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
