/*
 * Writes a KML LookAt view: an optional time span first, then position, heading, tilt, range and
 * altitude mode as text elements.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A camera looking at a position from range meters away, turned to heading and tilted by tilt
 * degrees; time limits what is shown.
 */
public class LookAt {
    /**
     * Positions are stored as float, which keeps only about seven significant digits, so a
     * longitude such as 16.3723456 loses its last digits.
     */
    public float longitude;
    public float latitude;
    public float heading;
    public float tilt;
    public float range;
    public String altitudeMode;
    public TimeSpan time;

    public LookAt(float longitude, float latitude, float heading, float tilt, float range, String altitudeMode) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.heading = heading;
        this.tilt = tilt;
        this.range = range;
        this.altitudeMode = altitudeMode;
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.NS, "LookAt");
        if (time != null) {
            // A view's time span goes in the extension namespace, unlike a placemark's, which uses
            // the KML one.
            time.serialize(serializer, Kml.GX);
        }
        Kml.text(serializer, Kml.NS, "longitude", String.valueOf(longitude));
        Kml.text(serializer, Kml.NS, "latitude", String.valueOf(latitude));
        Kml.text(serializer, Kml.NS, "heading", String.valueOf(heading));
        Kml.text(serializer, Kml.NS, "tilt", String.valueOf(tilt));
        Kml.text(serializer, Kml.NS, "range", String.valueOf(range));
        // The numeric fields are always written, even at 0; only altitudeMode and time can be left
        // out.
        Kml.text(serializer, Kml.NS, "altitudeMode", altitudeMode);
        serializer.endTag(Kml.NS, "LookAt");
    }
}
