/*
 * Writes a gx:MultiTrack that holds its tracks in list order.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks drawn as one line, placed by altitudeMode.
 */
public class MultiTrack {
    public String altitudeMode;
    public final List<Track> tracks = new ArrayList<Track>();

    public MultiTrack(String altitudeMode) {
        this.altitudeMode = altitudeMode;
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.GX, "MultiTrack");
        // altitudeMode is a KML-namespace element inside the extension-namespace MultiTrack, and
        // it is left out when null.
        Kml.text(serializer, Kml.NS, "altitudeMode", altitudeMode);
        // An empty track list still writes an empty MultiTrack element.
        for (Track track : tracks) {
            track.serialize(serializer);
        }
        serializer.endTag(Kml.GX, "MultiTrack");
    }
}
