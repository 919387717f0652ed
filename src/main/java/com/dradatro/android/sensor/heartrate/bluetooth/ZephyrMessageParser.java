/*
 * Recognises Zephyr HxM general data frames by a fixed three-byte header and a fixed 60-byte size,
 * and decodes the battery charge and heart rate from them. parseBuffer relies on isValid, which
 * reuses getFrameLength on the frame's first bytes.
 */
package com.dradatro.android.sensor.heartrate.bluetooth;

import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

/**
 * General data frames of a Zephyr HxM: STX (0x02), message id 0x26, payload length 55, ...,
 * battery charge in byte 11, heart rate in byte 12, ..., ETX (0x03) as byte 59.
 */
public class ZephyrMessageParser implements MessageParser {
    private static final int FRAME_SIZE = 60;
    private static final int STX = 0x02;
    private static final int ETX = 0x03;
    private static final int MESSAGE_ID = 0x26;
    private static final int PAYLOAD_LENGTH = 55;

    @Override
    public int getHeaderSize() {
        return 3;
    }

    @Override
    public int getFrameLength(byte[] header) {
        // Any other start byte, message id or payload length means no general data frame starts
        // here. Otherwise the result is always 60.
        if (header[0] != STX || (header[1] & 0xFF) != MESSAGE_ID || (header[2] & 0xFF) != PAYLOAD_LENGTH) {
            return -1;
        }
        return FRAME_SIZE;
    }

    @Override
    public boolean isValid(byte[] frame) {
        // The length is checked against 60 before getFrameLength and the ETX index are read, so
        // every read stays inside the array.
        return frame != null && frame.length == FRAME_SIZE && getFrameLength(frame) == FRAME_SIZE && frame[FRAME_SIZE - 1] == ETX;
    }

    @Override
    public RawHeartRateData parseBuffer(byte[] frame) {
        if (!isValid(frame)) {
            throw new IllegalArgumentException("no Zephyr HxM frame");
        }
        // Bytes are masked with 0xFF so values above 127 stay positive: a byte 0xB4 gives 180, not
        // -76.
        int battery = frame[11] & 0xFF;
        int heartRate = frame[12] & 0xFF;
        return new RawHeartRateData(battery, heartRate, 0, System.currentTimeMillis(), Sensor.SourceType.HEART_RATE_BLUETOOTH_ZEPHYR);
    }
}
