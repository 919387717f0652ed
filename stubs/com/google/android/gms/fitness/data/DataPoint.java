// Stand-in for Google Play services' fitness DataPoint: the values of one data type at a time or over an interval.
package com.google.android.gms.fitness.data;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public final class DataPoint implements Serializable {
    private final DataSource dataSource;
    private final Value[] values;
    private long startNanos;
    private long endNanos;

    private DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
        this.values = new Value[dataSource.getDataType().getFields().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new Value(dataSource.getDataType().getFields().get(i).getFormat());
        }
    }

    public static DataPoint create(DataSource dataSource) {
        return new DataPoint(dataSource);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        startNanos = timeUnit.toNanos(startTime);
        endNanos = timeUnit.toNanos(endTime);
        return this;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        startNanos = 0;
        endNanos = timeUnit.toNanos(timestamp);
        return this;
    }

    /** One value per field of the data type, in the type's field order. */
    public DataPoint setFloatValues(float... values) {
        checkCount(values.length);
        for (int i = 0; i < values.length; i++) {
            // Here an int field silently takes the float cast toward zero, so 72.9 becomes 72,
            // while the real library throws when a float is set on a field that is not in float
            // format.
            if (this.values[i].getFormat() == Field.FORMAT_INT32) {
                this.values[i].setInt((int) values[i]);
            } else {
                this.values[i].setFloat(values[i]);
            }
        }
        return this;
    }

    public DataPoint setIntValues(int... values) {
        checkCount(values.length);
        for (int i = 0; i < values.length; i++) {
            // Likewise, an int set on a float field is widened here, where the real library
            // throws.
            if (this.values[i].getFormat() == Field.FORMAT_FLOAT) {
                this.values[i].setFloat(values[i]);
            } else {
                this.values[i].setInt(values[i]);
            }
        }
        return this;
    }

    public Value getValue(Field field) {
        return values[getDataType().indexOf(field)];
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public long getTimestamp(TimeUnit timeUnit) {
        return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public long getTimestampNanos() {
        return endNanos;
    }

    private void checkCount(int count) {
        if (count != values.length) {
            throw new IllegalArgumentException(getDataType().getName() + " has " + values.length + " fields, not " + count);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("DataPoint{").append(getDataType().getName());
        for (int i = 0; i < values.length; i++) {
            builder.append(i == 0 ? " " : ", ").append(values[i]);
        }
        return builder.append(" @").append(startNanos).append("-").append(endNanos).append("}").toString();
    }
}
