/*
 * Four strings describing a sensor, filled through setters.
 */
package com.dradatro.android.data;

/**
 * What is known of a connected sensor, kept with the session's sensor usage statistic.
 */
public class SensorInfo {
    /**
     * There is no constructor taking values, so an instance starts with all four fields null and
     * is filled field by field. Nothing here validates or formats them.
     */
    private String vendor;
    private String name;
    private String version;
    private String connectionType;

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }
}
