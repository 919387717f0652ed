package com.dradatro.android.interfaces;

import java.io.IOException;

/**
 * A download does not fit into the free space of the device.
 */
public class NotEnoughDiskSpaceException extends IOException {
    public NotEnoughDiskSpaceException(String message) {
        super(message);
    }
}
