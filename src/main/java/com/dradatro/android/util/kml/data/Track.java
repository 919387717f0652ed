package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A timed track. data holds Coordinate and When items, one of each per point; the times are written
 * first and the positions after them, in the order given.
 */
public class Track {
    public final List<Object> data = new ArrayList<Object>();

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.GX, "Track");
        for (Object item : data) {
            if (item instanceof When) {
                Kml.text(serializer, Kml.NS, "when", ((When) item).when);
            }
        }
        for (Object item : data) {
            if (item instanceof Coordinate) {
                Coordinate c = (Coordinate) item;
                Kml.text(serializer, Kml.GX, "coord", c.getX() + " " + c.getY() + " " + c.getZ());
            }
        }
        serializer.endTag(Kml.GX, "Track");
    }
}
