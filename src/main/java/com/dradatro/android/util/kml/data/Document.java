/*
 * Writes a KML Document element and everything below it. Each style, the tour and each placemark
 * is written by its own serialize method.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A KML document: its styles, an optional tour and its placemarks, written in that order.
 */
public class Document {
    public String id;
    public String name;
    public String description;
    /**
     * These final lists are filled by callers after construction, and their order is the order
     * written.
     */
    public final List<Style> styles = new ArrayList<Style>();
    public final List<Placemark> placemarks = new ArrayList<Placemark>();
    public Tour tour;

    public Document(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.NS, "Document");
        if (id != null) {
            // An XmlSerializer needs attributes set before any child is written, so the id comes
            // right after startTag.
            serializer.attribute(null, "id", id);
        }
        // A null name or description leaves that element out, because Kml.text skips null values.
        Kml.text(serializer, Kml.NS, "name", name);
        Kml.text(serializer, Kml.NS, "description", description);
        for (Style style : styles) {
            style.serialize(serializer);
        }
        if (tour != null) {
            tour.serialize(serializer);
        }
        for (Placemark placemark : placemarks) {
            placemark.serialize(serializer);
        }
        serializer.endTag(Kml.NS, "Document");
    }
}
