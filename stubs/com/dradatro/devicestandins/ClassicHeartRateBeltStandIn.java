// Stand-in for a classic Bluetooth heart-rate belt (Polar WearLink or Zephyr HxM): the frames it
// sends over its serial port. A test writes them into the app's Bluetooth socket (on the
// Robolectric host, the socket shadow's input feeder).
package com.dradatro.devicestandins;

public final class ClassicHeartRateBeltStandIn {
    private int sequence;

    /** A Polar frame without RR intervals: header, length 6, check byte, sequence, status, heart rate. */
    public byte[] polarFrame(int beatsPerMinute) {
        return new byte[] { (byte) 0xFE, 6, (byte) (255 - 6), (byte) (sequence++ % 16), (byte) 0xF1, (byte) beatsPerMinute };
    }

    /** A Zephyr HxM general data frame of 60 bytes with battery charge and heart rate. */
    public byte[] zephyrFrame(int beatsPerMinute, int batteryPercent) {
        byte[] frame = new byte[60];
        frame[0] = 0x02;
        frame[1] = 0x26;
        frame[2] = 55;
        frame[11] = (byte) batteryPercent;
        frame[12] = (byte) beatsPerMinute;
        frame[13] = (byte) sequence++;
        frame[59] = 0x03;
        return frame;
    }
}
