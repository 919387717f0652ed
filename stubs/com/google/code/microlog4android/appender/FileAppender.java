// Stand-in for microlog4android's FileAppender: writes each message as a line to a file on external storage.
package com.google.code.microlog4android.appender;

import android.os.Environment;

import com.google.code.microlog4android.Level;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileAppender implements Appender {
    private String fileName = "microlog.txt";
    private boolean append;
    private PrintWriter writer;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public void open() throws IOException {
        File directory = Environment.getExternalStorageDirectory();
        if (directory == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("External storage is not available");
        }
        writer = new PrintWriter(new FileWriter(new File(directory, fileName), append));
    }

    @Override
    public void doLog(Level level, Object message) {
        if (writer != null) {
            writer.println(level + " " + message);
            writer.flush();
        }
    }
}
