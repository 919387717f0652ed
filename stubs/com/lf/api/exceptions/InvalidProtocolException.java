// Stand-in for the Life Fitness SDK: its exceptions.
package com.lf.api.exceptions;

public class InvalidProtocolException extends Exception {

    public InvalidProtocolException() {
    }

    public InvalidProtocolException(String message) {
        super(message);
    }
}
