// Stand-in for the Life Fitness SDK: its exceptions.
package com.lf.api.exceptions;

public class InvalidStartByteException extends Exception {

    public InvalidStartByteException() {
    }

    public InvalidStartByteException(String message) {
        super(message);
    }
}
