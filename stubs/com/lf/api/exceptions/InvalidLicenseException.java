// Stand-in for the Life Fitness SDK: its exceptions.
package com.lf.api.exceptions;

public class InvalidLicenseException extends Exception {

    public InvalidLicenseException(String message) {
        super(message);
    }
}
