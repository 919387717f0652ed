// Stand-in for Google Play services' fitness SessionInsertRequest: a session with its data sets and summary points.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SessionInsertRequest {
    private final Session session;
    private final List<DataSet> dataSets;
    private final List<DataPoint> aggregateDataPoints;

    private SessionInsertRequest(Builder builder) {
        this.session = builder.session;
        this.dataSets = Collections.unmodifiableList(new ArrayList<DataSet>(builder.dataSets));
        this.aggregateDataPoints = Collections.unmodifiableList(new ArrayList<DataPoint>(builder.aggregateDataPoints));
    }

    public Session getSession() {
        return session;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    public List<DataPoint> getAggregateDataPoints() {
        return aggregateDataPoints;
    }

    public static final class Builder {
        private Session session;
        private final List<DataSet> dataSets = new ArrayList<DataSet>();
        private final List<DataPoint> aggregateDataPoints = new ArrayList<DataPoint>();

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            // This stub accepts a second data set from a data source already added. The fitness
            // API rejects that with an IllegalArgumentException.
            dataSets.add(dataSet);
            return this;
        }

        public Builder addAggregateDataPoint(DataPoint dataPoint) {
            aggregateDataPoints.add(dataPoint);
            return this;
        }

        public SessionInsertRequest build() {
            if (session == null) {
                throw new IllegalStateException("Must specify a session");
            }
            if (session.isOngoing()) {
                throw new IllegalStateException("Must specify a session end time");
            }
            return new SessionInsertRequest(this);
        }
    }
}
