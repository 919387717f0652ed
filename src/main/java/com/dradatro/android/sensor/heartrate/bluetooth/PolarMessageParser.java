/*
 * Validates and decodes Polar belt frames. getFrameLength checks the three header bytes and yields
 * the declared length. isValid also requires the array to be exactly that long, with a sequence
 * number below 16. parseBuffer reads only the heart rate, from byte 5.
 */
package com.dradatro.android.sensor.heartrate.bluetooth;

import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

/**
 * Frames of a Polar WearLink belt: header 0xFE, frame length, check byte (255 - length), sequence
 * number (0 to 15), status, heart rate, then RR intervals.
 */
public class PolarMessageParser implements MessageParser {
    private static final int HEADER = 0xFE;
    private static final int MIN_LENGTH = 6;

    @Override
    public int getHeaderSize() {
        return 3;
    }

    @Override
    public int getFrameLength(byte[] header) {
        int length = header[1] & 0xFF;
        // The check byte must equal 255 minus the length, so a length of 8 needs 247. Lengths
        // under 6 are rejected because byte 5 holds the heart rate.
        if ((header[0] & 0xFF) != HEADER || (header[2] & 0xFF) != 255 - length || length < MIN_LENGTH) {
            return -1;
        }
        return length;
    }

    @Override
    public boolean isValid(byte[] frame) {
        // The length test comes first, so getFrameLength never reads past a short array.
        return frame != null && frame.length >= MIN_LENGTH && getFrameLength(frame) == frame.length
                && (frame[3] & 0xFF) < 16;
    }

    @Override
    public RawHeartRateData parseBuffer(byte[] frame) {
        if (!isValid(frame)) {
            throw new IllegalArgumentException("no Polar frame");
        }
        int heartRate = frame[5] & 0xFF;
        return new RawHeartRateData(0, heartRate, 0, System.currentTimeMillis(), Sensor.SourceType.HEART_RATE_BLUETOOTH_POLAR);
    }
}
