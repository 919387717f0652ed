// Stand-in for Google Play services' fitness SessionReadRequest: which sessions, over which time, with which data.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SessionReadRequest {
    private final long startMillis;
    private final long endMillis;
    private final List<DataType> dataTypes;
    private final List<String> excludedPackages;
    private final boolean fromAllApps;
    private final String sessionId;

    private SessionReadRequest(Builder builder) {
        this.startMillis = builder.startMillis;
        this.endMillis = builder.endMillis;
        this.dataTypes = Collections.unmodifiableList(new ArrayList<DataType>(builder.dataTypes));
        this.excludedPackages = Collections.unmodifiableList(new ArrayList<String>(builder.excludedPackages));
        this.fromAllApps = builder.fromAllApps;
        this.sessionId = builder.sessionId;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public List<String> getExcludedPackages() {
        return excludedPackages;
    }

    public boolean includeSessionsFromAllApps() {
        return fromAllApps;
    }

    public String getSessionId() {
        return sessionId;
    }

    public static final class Builder {
        private long startMillis;
        private long endMillis;
        private final List<DataType> dataTypes = new ArrayList<DataType>();
        private final List<String> excludedPackages = new ArrayList<String>();
        private boolean fromAllApps;
        private String sessionId;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            this.startMillis = timeUnit.toMillis(startTime);
            this.endMillis = timeUnit.toMillis(endTime);
            return this;
        }

        public Builder read(DataType dataType) {
            if (!dataTypes.contains(dataType)) {
                dataTypes.add(dataType);
            }
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder readSessionsFromAllApps() {
            this.fromAllApps = true;
            return this;
        }

        public Builder excludePackage(String packageName) {
            excludedPackages.add(packageName);
            return this;
        }

        public SessionReadRequest build() {
            if (startMillis <= 0 || endMillis < startMillis) {
                throw new IllegalStateException("Invalid time interval " + startMillis + "-" + endMillis);
            }
            return new SessionReadRequest(this);
        }
    }
}
