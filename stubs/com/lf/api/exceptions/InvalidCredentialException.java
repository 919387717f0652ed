// Stand-in for the Life Fitness SDK: its exceptions.
package com.lf.api.exceptions;

public class InvalidCredentialException extends Exception {

    public InvalidCredentialException(String message) {
        super(message);
    }
}
