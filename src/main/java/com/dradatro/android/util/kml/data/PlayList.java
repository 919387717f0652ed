/*
 * Writes the gx:Playlist of a tour, and each step writes its own element through
 * TourPrimitive.serialize.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a tour, played in order.
 */
public class PlayList {
    public final List<TourPrimitive> items = new ArrayList<TourPrimitive>();

    public void serialize(XmlSerializer serializer) throws IOException {
        // The element name is "Playlist", not the class's "PlayList"; an empty list writes an
        // empty element.
        serializer.startTag(Kml.GX, "Playlist");
        for (TourPrimitive item : items) {
            item.serialize(serializer);
        }
        serializer.endTag(Kml.GX, "Playlist");
    }
}
