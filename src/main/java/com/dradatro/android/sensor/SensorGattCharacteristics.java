package com.dradatro.android.sensor;

/**
 * Reads integer fields from the value of a GATT characteristic, the way the platform's
 * characteristic does: little endian, formats 0x11 (uint8), 0x12 (uint16), 0x14 (uint32),
 * 0x21 (sint8), 0x22 (sint16), 0x24 (sint32).
 */
public class SensorGattCharacteristics {
    private byte[] value;

    public void setValue(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * @return the field, or null when the value is too short for it
     */
    public Integer getIntValue(int formatType, int offset) {
        int size = formatType & 0xF;
        if (value == null || offset < 0 || offset + size > value.length) {
            return null;
        }
        long result = 0;
        for (int i = size - 1; i >= 0; i--) {
            result = (result << 8) | (value[offset + i] & 0xFF);
        }
        if ((formatType & 0x20) != 0) {
            // signed: extend the sign of the top bit
            int shift = 64 - size * 8;
            result = (result << shift) >> shift;
        }
        return (int) result;
    }
}
