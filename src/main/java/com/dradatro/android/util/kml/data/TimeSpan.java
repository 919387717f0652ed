package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A time range from begin to end.
 */
public class TimeSpan {
    public String begin;
    public String end;

    public TimeSpan(String begin, String end) {
        this.begin = begin;
        this.end = end;
    }

    /**
     * namespace is the KML one for a feature's span and the extension one for a view's.
     */
    public void serialize(XmlSerializer serializer, String namespace) throws IOException {
        serializer.startTag(namespace, "TimeSpan");
        Kml.text(serializer, Kml.NS, "begin", begin);
        Kml.text(serializer, Kml.NS, "end", end);
        serializer.endTag(namespace, "TimeSpan");
    }
}
