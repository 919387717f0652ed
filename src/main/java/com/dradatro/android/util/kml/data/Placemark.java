package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A placemark: a point or a multi-track, with name, description, style and the time it is shown.
 * A balloonVisibility below 0 is left out.
 */
public class Placemark {
    public String id;
    public String name;
    public String description;
    public String styleUrl;
    public Point point;
    public MultiTrack multiTrack;
    public TimeSpan time;
    public int balloonVisibility = -1;

    public Placemark(String id) {
        this.id = id;
    }

    public Placemark(String id, String name, String description, String styleUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.styleUrl = styleUrl;
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        serialize(serializer, "id");
    }

    /**
     * idAttribute is "targetId" when the placemark names one to change in an Update.
     */
    void serialize(XmlSerializer serializer, String idAttribute) throws IOException {
        serializer.startTag(Kml.NS, "Placemark");
        if (id != null) {
            serializer.attribute(null, idAttribute, id);
        }
        Kml.text(serializer, Kml.NS, "name", name);
        Kml.text(serializer, Kml.NS, "description", description);
        if (time != null) {
            time.serialize(serializer, Kml.NS);
        }
        Kml.text(serializer, Kml.NS, "styleUrl", styleUrl);
        if (balloonVisibility >= 0) {
            Kml.text(serializer, Kml.GX, "balloonVisibility", String.valueOf(balloonVisibility));
        }
        if (point != null) {
            point.serialize(serializer);
        }
        if (multiTrack != null) {
            multiTrack.serialize(serializer);
        }
        serializer.endTag(Kml.NS, "Placemark");
    }
}
