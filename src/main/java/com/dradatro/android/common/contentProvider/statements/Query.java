/*
 * Carries a query's arguments in the order SQLiteDatabase.query takes them. The constructor sets
 * the columns, the selection, its arguments and the order. distinct, groupBy, having and limit
 * have no setters, so they stay false or null.
 */
package com.dradatro.android.common.contentProvider.statements;

/**
 * The parts of an SQLiteDatabase.query call.
 */
public class Query extends Statement {
    /**
     * No code in this class sets this, so a query built from it never asks for DISTINCT.
     */
    private boolean distinct;
    private String[] columns;
    private String selection;
    private String[] selectionArgs;
    private String groupBy;
    private String having;
    private String orderBy;
    /**
     * This is held as a string because SQLiteDatabase.query takes the limit as text; null means no
     * limit.
     */
    private String limit;

    public Query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.orderBy = orderBy;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public String[] getColumns() {
        return columns;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public String getHaving() {
        return having;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getLimit() {
        return limit;
    }
}
