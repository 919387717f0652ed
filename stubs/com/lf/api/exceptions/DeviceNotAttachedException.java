// Stand-in for the Life Fitness SDK: its exceptions.
package com.lf.api.exceptions;

public class DeviceNotAttachedException extends Exception {

    public DeviceNotAttachedException() {
    }

    public DeviceNotAttachedException(String message) {
        super(message);
    }
}
