/*
 * Writes one gx:FlyTo tour step: its duration, flight mode and target view.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Moves the camera to lookAt within duration seconds.
 */
public class FlyTo extends TourPrimitive {
    public float duration;
    public String flyToMode;
    public LookAt lookAt;

    @Override
    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.GX, "FlyTo");
        // duration is always written. A null flyToMode is left out by Kml.text, and a null lookAt
        // by the check below.
        Kml.text(serializer, Kml.GX, "duration", String.valueOf(duration));
        Kml.text(serializer, Kml.GX, "flyToMode", flyToMode);
        if (lookAt != null) {
            lookAt.serialize(serializer);
        }
        serializer.endTag(Kml.GX, "FlyTo");
    }
}
