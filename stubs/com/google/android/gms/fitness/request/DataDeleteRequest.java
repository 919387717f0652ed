// Stand-in for Google Play services' fitness DataDeleteRequest: the time range of the calling app's data and sessions to delete.
package com.google.android.gms.fitness.request;

import java.util.concurrent.TimeUnit;

public final class DataDeleteRequest {
    private final long startMillis;
    private final long endMillis;
    private final boolean deleteAllData;
    private final boolean deleteAllSessions;

    private DataDeleteRequest(Builder builder) {
        this.startMillis = builder.startMillis;
        this.endMillis = builder.endMillis;
        this.deleteAllData = builder.deleteAllData;
        this.deleteAllSessions = builder.deleteAllSessions;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public boolean deleteAllData() {
        return deleteAllData;
    }

    public boolean deleteAllSessions() {
        return deleteAllSessions;
    }

    public static final class Builder {
        private long startMillis;
        private long endMillis;
        private boolean deleteAllData;
        private boolean deleteAllSessions;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            if (startTime <= 0 || endTime <= startTime) {
                throw new IllegalArgumentException("Invalid time interval " + startTime + "-" + endTime);
            }
            this.startMillis = timeUnit.toMillis(startTime);
            this.endMillis = timeUnit.toMillis(endTime);
            return this;
        }

        public Builder deleteAllData() {
            this.deleteAllData = true;
            return this;
        }

        public Builder deleteAllSessions() {
            this.deleteAllSessions = true;
            return this;
        }

        public DataDeleteRequest build() {
            // This stub checks only that an interval was set, so a request that marks neither data
            // nor sessions for deletion still builds; the library's builder rejects such a
            // request.
            if (endMillis == 0) {
                throw new IllegalStateException("Must specify a time interval");
            }
            return new DataDeleteRequest(this);
        }
    }
}
