/*
 * Writes a KML LineStyle with its colour and width.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Colour (aabbggrr) and width of lines.
 */
public class LineStyle {
    public String color;
    public int width;

    public LineStyle(String color, int width) {
        this.color = color;
        this.width = width;
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.NS, "LineStyle");
        Kml.text(serializer, Kml.NS, "color", color);
        // width is an int, so it is always written (3 comes out as "3"), while a null color is
        // left out.
        Kml.text(serializer, Kml.NS, "width", String.valueOf(width));
        serializer.endTag(Kml.NS, "LineStyle");
    }
}
