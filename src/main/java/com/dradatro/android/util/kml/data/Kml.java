/*
 * Writes a whole KML file: the XML declaration, the namespace prefixes, the root kml element and
 * the document below it. Every class of this package writes its text elements through text here.
 */
package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Root of a KML file: one document, written with the KML 2.2 and Google extension namespaces.
 */
public class Kml {
    public static final String NS = "http://www.opengis.net/kml/2.2";
    public static final String GX = "http://www.google.com/kml/ext/2.2";

    public Document document;

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startDocument("UTF-8", true);
        // Prefixes must be bound before startTag so the root element declares them. KML becomes
        // the default namespace and the extension one gets gx.
        serializer.setPrefix("", NS);
        serializer.setPrefix("gx", GX);
        serializer.startTag(NS, "kml");
        if (document != null) {
            document.serialize(serializer);
        }
        serializer.endTag(NS, "kml");
        serializer.endDocument();
    }

    /**
     * Writes nothing at all for a null value, which is how every optional text element here is
     * left out.
     */
    static void text(XmlSerializer serializer, String namespace, String name, String value) throws IOException {
        if (value != null) {
            serializer.startTag(namespace, name);
            serializer.text(value);
            serializer.endTag(namespace, name);
        }
    }
}
