// Stand-in for Google Play services' fitness DataSet: the data points of one data source.
package com.google.android.gms.fitness.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet implements Serializable {
    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<DataPoint>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        if (dataSource == null) {
            throw new NullPointerException("dataSource");
        }
        return new DataSet(dataSource);
    }

    public DataPoint createDataPoint() {
        return DataPoint.create(dataSource);
    }

    /**
     * Only the data types are compared here; the library's add also rejects a point whose data
     * source differs from the set's.
     */
    public void add(DataPoint dataPoint) {
        if (!dataPoint.getDataType().equals(dataSource.getDataType())) {
            throw new IllegalArgumentException("Data point of " + dataPoint.getDataType().getName() + " in a set of " + dataSource.getDataType().getName());
        }
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    @Override
    public String toString() {
        return "DataSet{" + dataSource + ", " + dataPoints.size() + " points}";
    }
}
