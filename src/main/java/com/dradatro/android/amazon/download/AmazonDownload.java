/*
 * Runs as a started service with one worker thread that takes files from a shared queue in order.
 * Each file is fetched over HTTPS from the bucket's host into a ".part" file next to its target
 * and then renamed into place. onStartCommand fills the queue and starts the worker if none is
 * alive, and the worker stops the service with the last start id once the queue is empty. The
 * queue is guarded by its own lock, while current and cancelled are volatile so that isDownloading
 * and cancel can use them from other threads. A progress notification mirrors each file's progress
 * and outcome.
 */
package com.dradatro.android.amazon.download;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dradatro.android.amazon.notification.ProgressBarNotification;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.interfaces.NotEnoughDiskSpaceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files from the S3 bucket named in the start intent, one after the other. Each file's
 * download URI is its key in the bucket, its local URI the path it is saved to. Listeners bound
 * through DownloadBinder hear of start and progress, completion and cancellation on the main
 * thread, and of errors on the download thread.
 */
public class AmazonDownload extends Service {
    private static final String EXTRA_BUCKET = "bucket";
    private static final String EXTRA_TEXTS = "notificationTexts";
    private static final String EXTRA_ICON = "notificationIcon";
    private static final String EXTRA_ACTIVITY = "notificationActivity";
    private static final String EXTRA_DOWNLOADS = "currentDownloadList";

    /**
     * Copy-on-write, so iteration on the worker or main thread does not fail while bound clients
     * add or remove listeners.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    private final List<DownloadFile> queue = new ArrayList<DownloadFile>();
    private final DownloadBinder binder = new DownloadBinder();
    private String bucket;
    private ProgressBarNotification notification;
    /**
     * Written by the worker and read by isDownloading on other threads, hence volatile.
     */
    private volatile DownloadFile current;
    /**
     * The worker resets this to false each time it takes a file, so a cancel affects only the file
     * running at that moment.
     */
    private volatile boolean cancelled;
    private Thread worker;
    /**
     * The newest start id; stopSelf with it stops the service only if no later start request has
     * arrived.
     */
    private int lastStartId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final class DownloadBinder extends Binder {
        public void addListener(DownloadListener listener) {
            listeners.add(listener);
        }

        public void removeListener(DownloadListener listener) {
            listeners.remove(listener);
        }

        public AmazonDownload getService() {
            return AmazonDownload.this;
        }
    }

    /**
     * The intent that starts or binds the service; the access keys are those of the bucket, whose
     * files are read without them.
     */
    public static Intent createIntent(Activity activity, String accessKeyId, String secretAccessKey, String bucket,
                                      ProgressBarNotification.ProgressBarNotificationTexts texts, int icon, Class<?> activityClass) {
        Intent intent = new Intent(activity, AmazonDownload.class);
        intent.putExtra(EXTRA_BUCKET, bucket);
        intent.putExtra(EXTRA_TEXTS, texts);
        intent.putExtra(EXTRA_ICON, icon);
        intent.putExtra(EXTRA_ACTIVITY, activityClass);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            bucket = intent.getStringExtra(EXTRA_BUCKET);
            // Each start request replaces the bucket and notification that all later downloads
            // use, files queued by earlier requests included.
            notification = new ProgressBarNotification(this, (ProgressBarNotification.ProgressBarNotificationTexts) intent.getSerializableExtra(EXTRA_TEXTS),
                    intent.getIntExtra(EXTRA_ICON, 0), (Class<?>) intent.getSerializableExtra(EXTRA_ACTIVITY));
            ArrayList<DownloadFile> files = intent.getParcelableArrayListExtra(EXTRA_DOWNLOADS);
            if (files != null) {
                // Adding the files and starting the worker under the queue lock cannot interleave
                // with the worker's empty-queue check. The worker either sees the new files or has
                // already cleared its field, so a new worker is started.
                synchronized (queue) {
                    queue.addAll(files);
                    lastStartId = startId;
                    startWorker();
                }
            }
        }
        // Not sticky: a killed service is not restarted, and the queue it held in memory is lost.
        return START_NOT_STICKY;
    }

    /**
     * True while the file with this id is waiting or being downloaded.
     */
    public boolean isDownloading(String id) {
        // Read once into a local because the worker can change current between the null check and
        // the compare.
        DownloadFile file = current;
        if (file != null && file.getId().equals(id)) {
            return true;
        }
        synchronized (queue) {
            for (DownloadFile waiting : queue) {
                if (waiting.getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops the running download and drops the waiting ones.
     */
    public void cancel() {
        synchronized (queue) {
            // The queue is cleared before the flag is set, so the worker, which resets the flag
            // when it takes a file, finds no next file to take.
            queue.clear();
        }
        cancelled = true;
    }

    private synchronized void startWorker() {
        // A missing or dead worker is replaced; a live one reaches the newly queued files on its
        // own.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadAll();
                }
            }, "AmazonDownload");
            worker.start();
        }
    }

    private void downloadAll() {
        while (true) {
            DownloadFile file;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    // Cleared under the queue lock, so a start request that arrives afterwards
                    // sees a null worker and starts a new one.
                    current = null;
                    worker = null;
                    stopSelf(lastStartId);
                    break;
                }
                file = queue.remove(0);
                current = file;
                cancelled = false;
            }
            try {
                download(file);
                // download returns normally on cancel, so the flag decides between the cancelled
                // and the completed outcome.
                if (cancelled) {
                    notification.showCanceled();
                    post(file, EVENT_CANCELLED);
                } else {
                    notification.showCompleted();
                    post(file, EVENT_COMPLETED);
                }
            } catch (IOException e) {
                // Errors reach the listeners directly on this worker thread, not through the main
                // handler, and the loop goes on with the next file.
                notification.showFailed(e instanceof NotEnoughDiskSpaceException);
                for (DownloadListener listener : listeners) {
                    listener.onDownloadError(e);
                }
            }
        }
    }

    private static final int EVENT_STARTED = 0;
    private static final int EVENT_COMPLETED = 1;
    private static final int EVENT_CANCELLED = 2;

    private void post(final DownloadFile file, final int event) {
        // The runnable runs later on the main thread, so it gets a new DownloadFile built from the
        // file now instead of the object the worker keeps updating.
        final DownloadFile copy = new DownloadFile(file);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    // EVENT_STARTED is posted on every progress change, so onDownloadStarted is
                    // called once for each new percent value rather than once per file.
                    if (event == EVENT_STARTED) {
                        listener.onDownloadStarted(copy);
                    } else if (event == EVENT_COMPLETED) {
                        listener.onDownloadCompleted(copy);
                    } else {
                        listener.onDownloadCancelled(copy);
                    }
                }
            }
        });
    }

    private void download(DownloadFile file) throws IOException {
        // The file's download URI is appended as the object key to the bucket's host address.
        URL url = new URL("https://" + bucket + ".s3.amazonaws.com/" + file.getDownloadUri().toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download of " + file.getId() + " answered " + connection.getResponseCode());
            }
            File target = new File(file.getLocalUri().toString());
            // The length is -1 when the server sends none; then the space check is skipped and the
            // percent stays -1.
            long length = connection.getContentLength();
            File folder = target.getAbsoluteFile().getParentFile();
            // Space is checked in the target's folder, which is also where the partial file is
            // written.
            if (length > 0 && folder.getUsableSpace() < length) {
                throw new NotEnoughDiskSpaceException("needs " + length + " bytes");
            }
            // Writing to a side file keeps a half-downloaded file from ever appearing at the
            // target path.
            File partial = new File(folder, target.getName() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                // The flag is checked before each read, so a cancel takes effect after at most one
                // more buffer of 8192 bytes.
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // For example, 4096 of 10000 bytes gives 40. The product is computed as a
                    // long, so large files do not overflow int.
                    int percent = length > 0 ? (int) (done * 100 / length) : -1;
                    // The notification and listeners are updated only when the whole percent
                    // changes, at most 101 times per file when the length is known.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        file.setDownloadProgress(percent);
                        notification.showProgress(percent);
                        post(file, EVENT_STARTED);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                // A cancelled file's partial data is removed, and the target is left as it was.
                partial.delete();
            } else if (!partial.renameTo(target)) {
                // A failed rename surfaces as an IOException, so listeners get an error instead of
                // a completion.
                throw new IOException("could not save " + target);
            }
        } finally {
            connection.disconnect();
        }
    }
}
