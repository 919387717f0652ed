// Stand-in for microlog4android's Level: the log levels, lowest first.
package com.google.code.microlog4android;

public enum Level {
    TRACE, DEBUG, INFO, WARN, ERROR, FATAL
}
