// Stand-in for the Life Fitness SDK: its exceptions.
package com.lf.api.exceptions;

public class GeneralException extends Exception {

    public GeneralException(String message) {
        super(message);
    }
}
