/*
 * Writes a gx:AnimatedUpdate tour step: its duration and, when set, the update it applies.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Applies an update to the document during a tour.
 */
public class AnimatedUpdate extends TourPrimitive {
    public float duration;
    public Update update;

    @Override
    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.GX, "AnimatedUpdate");
        // Always written, since String.valueOf never gives null; an unset duration appears as 0.0.
        Kml.text(serializer, Kml.GX, "duration", String.valueOf(duration));
        if (update != null) {
            update.serialize(serializer);
        }
        serializer.endTag(Kml.GX, "AnimatedUpdate");
    }
}
