// Stand-in for Google Play services' fitness Session: a named span of activity that an app recorded.
package com.google.android.gms.fitness.data;

import android.content.Intent;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Implements Serializable, whereas the library's Session is Parcelable and travels in intents as
 * parcel data rather than as a Java-serialized object.
 */
public final class Session implements Serializable {
    /** The intent extra that carries a session to the app that views it. */
    public static final String EXTRA_SESSION = "vnd.google.fitness.session";
    public static final String MIME_TYPE_PREFIX = "vnd.google.fitness.session/";

    private final String name;
    private final String identifier;
    private final String description;
    private final long startMillis;
    private final long endMillis;
    private final String activity;
    private String appPackageName;

    private Session(Builder builder) {
        this.name = builder.name;
        this.identifier = builder.identifier;
        this.description = builder.description;
        this.startMillis = builder.startMillis;
        this.endMillis = builder.endMillis;
        this.activity = builder.activity;
    }

    public static Session extract(Intent intent) {
        Object session = intent == null ? null : intent.getSerializableExtra(EXTRA_SESSION);
        return session instanceof Session ? (Session) session : null;
    }

    public static String getMimeType(String activity) {
        return MIME_TYPE_PREFIX + activity;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public boolean isOngoing() {
        return endMillis == 0;
    }

    public String getActivity() {
        return activity;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    /** Set by the fitness store to the app that inserted the session. */
    public void setAppPackageName(String appPackageName) {
        // The library Session has no public setter for this; its package name comes from the
        // application that recorded the session.
        this.appPackageName = appPackageName;
    }

    @Override
    public String toString() {
        return "Session{" + identifier + ", " + name + ", " + activity + ", " + startMillis + "-" + endMillis + ", " + appPackageName + "}";
    }

    public static final class Builder {
        private String name;
        private String identifier;
        private String description = "";
        private long startMillis;
        private long endMillis;
        private String activity = "unknown";

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            this.startMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            this.endMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Session build() {
            if (startMillis <= 0) {
                throw new IllegalStateException("Start time must be set");
            }
            if (endMillis != 0 && endMillis < startMillis) {
                throw new IllegalStateException("End time before start time");
            }
            if (identifier == null) {
                identifier = (name != null ? name : "") + startMillis;
            }
            return new Session(this);
        }
    }
}
