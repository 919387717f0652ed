package com.dradatro.android.util.kml.data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * One step of a tour's play list.
 */
public abstract class TourPrimitive {
    public abstract void serialize(XmlSerializer serializer) throws IOException;
}
