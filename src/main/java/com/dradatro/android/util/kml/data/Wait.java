/*
 * Writes a gx:Wait tour step that pauses for duration seconds.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Holds the tour for duration seconds.
 */
public class Wait extends TourPrimitive {
    public float duration;

    public Wait(float duration) {
        this.duration = duration;
    }

    @Override
    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.GX, "Wait");
        // Always written, so a Wait of 2f comes out as "2.0".
        Kml.text(serializer, Kml.GX, "duration", String.valueOf(duration));
        serializer.endTag(Kml.GX, "Wait");
    }
}
