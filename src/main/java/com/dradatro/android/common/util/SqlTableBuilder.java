/*
 * Collects column definitions in one comma-separated buffer and wraps them in a CREATE TABLE
 * statement; names, types and defaults are inserted verbatim, without quoting.
 */
package com.dradatro.android.common.util;

/**
 * Builds the CREATE TABLE statement of a table from its columns.
 */
public final class SqlTableBuilder {
    private final String tableName;
    private final StringBuilder columns = new StringBuilder();

    public SqlTableBuilder(String tableName) {
        this.tableName = tableName;
    }

    public SqlTableBuilder addColumn(String name, String type) {
        return addColumn(name, type, false, false, null);
    }

    /**
     * A column with a default value (none when null).
     */
    public SqlTableBuilder addColumn(String name, String type, String defaultValue) {
        return addColumn(name, type, false, false, defaultValue);
    }

    public SqlTableBuilder addColumn(String name, String type, boolean primaryKey, boolean autoIncrement, String defaultValue) {
        if (columns.length() > 0) {
            columns.append(", ");
        }
        // autoIncrement only counts together with primaryKey; addColumn("count", "INTEGER", "0")
        // adds "count INTEGER DEFAULT 0", and a text default must carry its own quotes.
        columns.append(name).append(' ').append(type);
        if (primaryKey) {
            columns.append(" PRIMARY KEY");
            if (autoIncrement) {
                columns.append(" AUTOINCREMENT");
            }
        }
        if (defaultValue != null) {
            columns.append(" DEFAULT ").append(defaultValue);
        }
        return this;
    }

    /**
     * The buffer is kept, so each call repeats the statement; without columns the parentheses stay
     * empty.
     */
    public String build() {
        return "CREATE TABLE " + tableName + " (" + columns + ")";
    }
}
