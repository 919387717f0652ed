/*
 * Writes a KML Update element that holds at most one change.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A change to features of the same document.
 */
public class Update {
    public Change change;

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.NS, "Update");
        // Written on every call, because this value is never null and Kml.text only skips null.
        Kml.text(serializer, Kml.NS, "targetHref", "");
        if (change != null) {
            change.serialize(serializer);
        }
        serializer.endTag(Kml.NS, "Update");
    }
}
