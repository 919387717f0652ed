// Stand-in for a Samsung watch running the app's watch app and its accessory link to the phone
// (the Samsung accessory SDK is not served): the link keeps the messages the app sends to the
// watch and hands the watch's messages to the app's receiver. Messages are the watch protocol's
// bundles ("type", "subType", "data").
package com.dradatro.devicestandins;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SamsungWatchStandIn {
    /** The app's end of the link. */
    public interface Receiver {
        void onReceive(Bundle message);
    }

    private static final List<Bundle> received = new CopyOnWriteArrayList<Bundle>();
    private static volatile Receiver app;

    private SamsungWatchStandIn() {
    }

    /** The app opens the link with its receiver, or closes it with null. */
    public static void connect(Receiver receiver) {
        app = receiver;
    }

    /** The app sends a message to the watch. */
    public static void send(Bundle message) {
        received.add(message);
    }

    /** The messages the watch got, oldest first. */
    public static List<Bundle> getReceived() {
        return received;
    }

    /** The watch sends a message to the app; nothing arrives while the link is closed. */
    public static void sendToApp(Bundle message) {
        Receiver receiver = app;
        if (receiver != null) {
            receiver.onReceive(message);
        }
    }
}
