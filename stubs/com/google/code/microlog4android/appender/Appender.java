// Stand-in for microlog4android's Appender: where a logger writes.
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;

public interface Appender {
    void doLog(Level level, Object message);
}
