/*
 * Writes a KML Change holding at most one placemark.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * New values for the placemark whose id changePlaceMark carries.
 */
public class Change {
    public Placemark changePlaceMark;

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.NS, "Change");
        if (changePlaceMark != null) {
            // Writes the targetId attribute instead of id, so the placemark refers to an existing
            // one.
            changePlaceMark.serialize(serializer, "targetId");
        }
        serializer.endTag(Kml.NS, "Change");
    }
}
