/*
 * Writes a KML IconStyle with its scale and an Icon child that holds the image address.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Scale and image address of a placemark's icon.
 */
public class IconStyle {
    public String id;
    public float scale;
    public String href;

    public IconStyle(float scale, String href) {
        this.scale = scale;
        this.href = href;
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.NS, "IconStyle");
        if (id != null) {
            serializer.attribute(null, "id", id);
        }
        // String.valueOf turns a scale of 1f into "1.0", and the scale is always written.
        Kml.text(serializer, Kml.NS, "scale", String.valueOf(scale));
        // The Icon wrapper is written even when href is null, which leaves an empty Icon element.
        serializer.startTag(Kml.NS, "Icon");
        Kml.text(serializer, Kml.NS, "href", href);
        serializer.endTag(Kml.NS, "Icon");
        serializer.endTag(Kml.NS, "IconStyle");
    }
}
