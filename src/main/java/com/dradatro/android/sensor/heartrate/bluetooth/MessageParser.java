package com.dradatro.android.sensor.heartrate.bluetooth;

import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

/**
 * Reads the frames a classic Bluetooth heart-rate belt sends.
 */
public interface MessageParser {

    /**
     * @return how many bytes are needed to know a frame's length
     */
    int getHeaderSize();

    /**
     * @param header at least getHeaderSize() bytes
     * @return the length of the frame that starts with header, or -1 if no frame starts there
     */
    int getFrameLength(byte[] header);

    /**
     * @return whether frame is a whole, valid frame
     */
    boolean isValid(byte[] frame);

    /**
     * @throws IllegalArgumentException if frame is no valid frame
     */
    RawHeartRateData parseBuffer(byte[] frame);
}
