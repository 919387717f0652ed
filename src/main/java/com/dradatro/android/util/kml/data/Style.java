/*
 * Writes a KML Style with an optional id and its icon and line styles.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A shared style that placemarks refer to as "#id".
 */
public class Style {
    public String id;
    public LineStyle lineStyle;
    public IconStyle iconStyle;

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.NS, "Style");
        if (id != null) {
            serializer.attribute(null, "id", id);
        }
        // The icon style is always written before the line style, whatever order the fields were
        // set in. A style with neither is an empty element.
        if (iconStyle != null) {
            iconStyle.serialize(serializer);
        }
        if (lineStyle != null) {
            lineStyle.serialize(serializer);
        }
        serializer.endTag(Kml.NS, "Style");
    }
}
