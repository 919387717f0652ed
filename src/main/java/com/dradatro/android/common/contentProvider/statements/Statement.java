package com.dradatro.android.common.contentProvider.statements;

/**
 * A statement on one table; the provider sets the table its URI maps to.
 */
public abstract class Statement {
    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
