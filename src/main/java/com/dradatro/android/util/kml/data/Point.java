/*
 * Writes a KML Point with an optional id and one coordinates element.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A position, written as "longitude,latitude".
 */
public class Point {
    public String id;
    public double latitude;
    public double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.NS, "Point");
        if (id != null) {
            serializer.attribute(null, "id", id);
        }
        // Longitude comes first although the constructor takes latitude first, so Point(48.2,
        // 16.3) is written as "16.3,48.2". No altitude is written.
        Kml.text(serializer, Kml.NS, "coordinates", longitude + "," + latitude);
        serializer.endTag(Kml.NS, "Point");
    }
}
