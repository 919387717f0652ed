/*
 * Writes recorded sample buffers to a file on a background thread. The reading thread calls
 * queueSamples, which adds a buffer to the queue and wakes the writer; run waits on the same
 * monitor while the queue is empty and writes one buffer per pass. open must run before samples
 * arrive so that the stream exists.
 */
package com.a.a;

import com.a.a.HeartRateMonitor.HeartLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class RawDataWriter implements Runnable {
    private final BlockingQueue<short[]> sampleQueue = new LinkedBlockingQueue<short[]>();
    private FileOutputStream outputStream;
    private boolean running = false;

    public RawDataWriter() {
    }

    public final void open(final String dirName, final String fileName) {
        final File baseDir = new File(dirName);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }

        try {
            // The path is dirName + fileName with no separator added, so dirName must end with
            // one, as the handler's path does.
            outputStream = new FileOutputStream(new File(dirName + fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void start() {
        try {
            running = true;
            new Thread(this, "HeartRateLogger").start();
        } catch (Exception e) {
            HeartLog.logWarn("HeartBeat", e.getMessage());
        }
    }

    public final void run() {
        this.running = true;
        while (this.running) {
            synchronized (this) {
                // The empty check and the wait share queueSamples' lock, so a notify cannot slip
                // in between them.
                if (this.sampleQueue.isEmpty()) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (!this.running) continue;
            if (this.sampleQueue.isEmpty()) continue;
            final short[] buffer = this.sampleQueue.poll();
            try {
                // Each short becomes two big-endian bytes, ByteBuffer's default order; e.g. 640
                // samples write 1280 bytes.
                final ByteBuffer bb = ByteBuffer.allocate(2 * buffer.length);
                for (final short s : buffer) {
                    bb.putShort(s);
                }
                this.outputStream.write(bb.array());
            } catch (Exception e) {
                HeartLog.logWarn("HeartBeat", e.getMessage());
            }
        }
    }

    public final void queueSamples(final short[] sampleShorts) {
        synchronized (this) {
            sampleQueue.add(sampleShorts);
            this.notify();
        }
    }
}
