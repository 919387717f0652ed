// Stand-in for microlog4android's Logger: passes messages at or above its level to its appenders.
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.ArrayList;
import java.util.List;

public class Logger {
    private final List<Appender> appenders = new ArrayList<Appender>();
    private Level level = Level.DEBUG;

    public void setLevel(Level level) {
        this.level = level;
    }

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    public void log(Level level, Object message) {
        if (level.compareTo(this.level) < 0) {
            return;
        }
        for (Appender appender : appenders) {
            appender.doLog(level, message);
        }
    }
}
