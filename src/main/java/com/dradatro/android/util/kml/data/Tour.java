package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A guided tour. Its id is the one the tour is started by ("my_track").
 */
public class Tour {
    public static final String ID = "my_track";

    public String name;
    public final PlayList playList = new PlayList();

    public Tour(String name) {
        this.name = name;
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Kml.GX, "Tour");
        serializer.attribute(null, "id", ID);
        Kml.text(serializer, Kml.NS, "name", name);
        playList.serialize(serializer);
        serializer.endTag(Kml.GX, "Tour");
    }
}
