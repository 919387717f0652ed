/*
 * Downloads one URL to a file on an AsyncTask background thread and reports progress, success and
 * numbered errors to a DownloadListener. doInBackground works out the target path from its string
 * arguments. It then reads the response in 1 KB chunks into an in-memory buffer, appending that
 * buffer to the file whenever it is nearly full and once more at the end. The volatile state field
 * is shared with cancelDownload, which may run on another thread and stops the read loop.
 * errorReported lets onPostExecute skip its generic error when the listener has already been told
 * of a failure.
 */
package com.dradatro.android.common.util.download;

import android.content.Context;
import android.os.AsyncTask;

import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.webservice.callbacks.DownloadListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloadTask extends AsyncTask {
    private Context context = null;
    private DownloadListener callback = null;
    private HttpURLConnection connection = null;
    private BufferedInputStream inputStream = null;
    private ByteArrayOutputStream buffer = null;
    private int bytesRead = 0;
    private String filePath = null;
    /**
     * Counts consecutive failed writes in flushBuffer; a successful write resets it to 0.
     */
    private int failureCount = 0;
    /**
     * Bytes held in buffer and not yet appended to the file.
     */
    private int bufferedBytes = 0;
    private double contentLength = -1d;
    /**
     * 0 while downloading, 1 once the read loop reached end of stream, 2 after cancelDownload;
     * volatile so a cancel from another thread is seen by the loop.
     */
    private volatile int state = 0;
    private boolean useCacheDir = false;
    /**
     * Set whenever a specific error code is sent to the listener.
     */
    private boolean errorReported = false;

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] args = (String[]) params;
        // With no arguments there is no URL to download.
        if (!((args == null || args.length == 0) ? false : true)) {
            return false;
        } else if (args.length == 1) {
            if (FileUtil.isExternalStorageMounted()) {
                this.filePath = new StringBuilder().append(FileUtil.getExternalStoragePath()).append("/tmp").append(args[0].substring(args[0].lastIndexOf("/"))).toString();
            } else if (!this.useCacheDir) {
                if (this.callback != null) {
                    this.callback.onError(-4, new FileNotFoundException("could not find external storage!"), "could not find external storage");
                    this.errorReported = true;
                }
                return false;
            }
        } else if (args.length == 2) {
            this.filePath = new StringBuilder().append(args[1]).append(args[0].substring(args[0].lastIndexOf("/"))).toString();
        } else {
            this.filePath = new StringBuilder().append(args[1]).append(File.separator).append(args[2]).toString();
        }
        // Keeps only the file name and places it in the app cache directory.
        if (this.useCacheDir) {
            this.filePath = new StringBuilder().append(FileUtil.getCacheDirPath(this.context)).append(this.filePath.substring(this.filePath.lastIndexOf("/"))).toString();
        } else {
            // flushBuffer opens the file in append mode, so an old file at this path would
            // otherwise have the new bytes added after its content.
            FileUtil.deleteFile(this.filePath);
        }
        try {
            if (DradatroUtils.isNetworkAvailable(this.context)) {
                // onProgressUpdate ignores arrays shorter than two, so this single value does not
                // change the listener's progress.
                publishProgress(new Integer[]{Integer.valueOf(0)});
                this.connection = (HttpURLConnection) new URL(args[0]).openConnection();
                this.contentLength = (double) this.connection.getContentLength();
                // HttpURLConnection reports -1 when the length is unknown, so a response without a
                // length is rejected with error -3 just like an empty one.
                if (this.contentLength <= 0.0d) {
                    if (this.callback != null) {
                        this.callback.onError(-3, new Exception("FileNotFound"), "the requested file (url) is not valid!");
                        this.errorReported = true;
                    }
                    return false;
                }
                // Room for 128 KB plus one 1 KB read, the most the buffer holds before it is
                // written out.
                this.buffer = new ByteArrayOutputStream(132096);
                this.connection.connect();
                this.inputStream = new BufferedInputStream(this.connection.getInputStream());
                int totalBytes = 0;
                // Runs until end of stream or until cancelDownload sets state to 2.
                while (this.state == 0) {
                    byte[] buf;
                    // the buffer is written to the file once it is nearly full (128 KB)
                    if (131072 - this.bufferedBytes <= 1024) {
                        if (131072 - totalBytes <= 1024) {
                            // On a failed write, bufferedBytes and the buffer keep their data, so
                            // the next pass tries again; the fourth failure in a row cancels the
                            // download.
                            if (flushBuffer()) {
                                this.bufferedBytes = 0;
                            }
                            buf = new byte[1024];
                        } else {
                            buf = new byte[(131072 - totalBytes)];
                        }
                    } else {
                        buf = new byte[1024];
                    }
                    this.bytesRead = this.inputStream.read(buf);
                    if (this.bytesRead == -1) {
                        publishProgress(new Integer[]{Integer.valueOf(100)});
                        break;
                    }
                    this.buffer.write(buf, 0, this.bytesRead);
                    this.buffer.flush();
                    this.bufferedBytes += this.bytesRead;
                    totalBytes += this.bytesRead;
                    // Passes bytes so far and total length so the listener can compute a
                    // percentage.
                    publishProgress(new Integer[]{Integer.valueOf(totalBytes), Integer.valueOf((int) this.contentLength)});
                }
                // Marks the download complete; onPostExecute reports success only in this state.
                if (this.state == 0) {
                    this.state = 1;
                } else if (this.state == 2) {
                    File file = new File(this.filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (this.callback != null) {
                        this.callback.onError(0, new Exception("canceled"), "canceled");
                    }
                    return false;
                }
                // Writes the bytes still in the buffer; that result is the task's result.
                return flushBuffer();
            }
            if (this.callback != null) {
                this.callback.onError(-1, new Exception("no connection"), "no connection");
                this.errorReported = true;
            }
            return false;
        } catch (Exception e) {
            if (this.callback != null) {
                this.callback.onError(-2, e, "Exception");
                this.errorReported = true;
                return false;
            }
            return false;
        } finally {
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                } catch (IOException e) {
                }
            }
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
    }

    @Override
    protected final void onPostExecute(Object value) {
        Boolean result = (Boolean) value;
        if (!result.booleanValue()) {
            // Sends a generic -1 only if no specific error was reported earlier.
            if (this.callback != null && !this.errorReported) {
                this.callback.onError(-1, null, "not successful, onPostExecute");
            }
        } else if (this.state == 1 && this.callback != null) {
            this.callback.updateProgress(100);
            this.callback.onSuccess(1, this.filePath);
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        Integer[] progress = (Integer[]) values;
        if (progress != null && progress.length >= 2 && progress[0] != null && progress[1] != null && this.callback != null) {
            // Casting to float avoids integer division: 65536 of 262144 bytes gives 0.25 * 100 =
            // 25.
            this.callback.updateProgress((int) (((((float) progress[0].intValue()) / ((float) progress[1].intValue())) * 100.0f)));
        }
    }

    public FileDownloadTask(Context context, DownloadListener callback) {
        // Overrides the -1 initializer; the real length is read from the response in
        // doInBackground.
        this.contentLength = 0d;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Appends the whole buffer to filePath and empties it; on IOException the buffer keeps its
     * bytes and false is returned.
     */
    private boolean flushBuffer() {
        boolean ret = true;
        try {
            this.buffer.flush();
            FileOutputStream output = new FileOutputStream(this.filePath, true);
            try {
                output.write(this.buffer.toByteArray());
            } finally {
                output.close();
            }
            this.buffer.reset();
            this.failureCount = 0;
        } catch (IOException e) {
            this.failureCount++;
            // More than three consecutive failures stop the read loop by setting state to 2.
            if (this.failureCount > 3) {
                cancelDownload();
            }
            ret = false;
        }
        return ret;
    }

    /**
     * Can be called from any thread; the loop checks state at the start of each pass, and
     * cancel(false) does not interrupt the running thread.
     */
    public final void cancelDownload() {
        this.state = 2;
        super.cancel(false);
    }
}
