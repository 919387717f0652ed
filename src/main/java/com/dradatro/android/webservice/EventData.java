package com.dradatro.android.webservice;

/**
 * An analytics event's data.
 */
public final class EventData {

    private EventData() {
    }

    /** A name and value that an event carries. */
    public static final class Attribute {
        private final String name;
        private final String value;

        public Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
