// Stand-in for a heart-rate belt received through a headset-jack dongle: the 8 kHz audio signal
// it gives, one short pulse per heartbeat on silence. A test hands its samples to the app's
// audio recorder (on the Robolectric host, the AudioRecord shadow's source).
package com.dradatro.devicestandins;

public final class HeadsetBeltStandIn {
    private static final int SAMPLE_RATE = 8000;
    private static final short PULSE = 30000;

    private volatile int samplesPerBeat;
    private long position;

    public HeadsetBeltStandIn(int beatsPerMinute) {
        setHeartRate(beatsPerMinute);
    }

    public void setHeartRate(int beatsPerMinute) {
        samplesPerBeat = SAMPLE_RATE * 60 / beatsPerMinute;
    }

    /**
     * The next size samples of the signal.
     */
    public synchronized int read(short[] buffer, int offset, int size) {
        for (int i = 0; i < size; i++) {
            buffer[offset + i] = (position++ % samplesPerBeat == 0) ? PULSE : 0;
        }
        return size;
    }
}
