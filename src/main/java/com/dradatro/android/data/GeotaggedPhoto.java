/*
 * Describes a session photo, either a real one with size, file, place and session progress, or a
 * placeholder that only names a drawable resource. The two constructors fill in different fields
 * and leave the others at Java defaults, and the object has only getters, so its values cannot be
 * changed after construction.
 */
package com.dradatro.android.data;

import java.io.Serializable;

/**
 * A photo taken during a session, with where and when it was taken. A "resource image" is a
 * drawable shown instead when a session has no photos of its own.
 */
public class GeotaggedPhoto implements Serializable {
    /**
     * The id of the session the photo belongs to.
     */
    private int internalSessionId;
    private long id;
    private int width;
    private int height;
    private int fileSize;
    private String fileName;
    private String note;
    private long timestamp;
    private int duration;
    private int distance;
    private boolean uploaded;
    /**
     * Where the photo was taken; null for a placeholder built by the second constructor.
     */
    private GpsCoordinate location;
    private String url;
    private boolean ressourceImage;
    private int resourceId;

    /**
     * A real photo: ressourceImage stays false and resourceId stays 0.
     */
    public GeotaggedPhoto(int internalSessionId, long id, int width, int height, int fileSize, String fileName, String note, long timestamp, int duration, int distance, boolean uploaded, GpsCoordinate location, String url) {
        this.internalSessionId = internalSessionId;
        this.id = id;
        this.width = width;
        this.height = height;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.note = note;
        this.timestamp = timestamp;
        // duration and distance give the session progress when the photo was taken, the same pair
        // DistanceTime holds.
        this.duration = duration;
        this.distance = distance;
        this.uploaded = uploaded;
        this.location = location;
        this.url = url;
    }

    /**
     * A placeholder: fileName, url and location stay null and the numbers stay 0, so callers
     * should check isRessourceImage before using them.
     */
    public GeotaggedPhoto(boolean ressourceImage, int resourceId) {
        this.ressourceImage = ressourceImage;
        this.resourceId = resourceId;
    }

    public int getInternalSessionId() {
        return internalSessionId;
    }

    public long getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getNote() {
        return note;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public int getDistance() {
        return distance;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public GpsCoordinate getLocation() {
        return location;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRessourceImage() {
        return ressourceImage;
    }

    public int getResourceId() {
        return resourceId;
    }
}
