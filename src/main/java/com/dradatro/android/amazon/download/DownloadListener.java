/*
 * Callback contract that download code uses to report start, completion, cancellation, errors and
 * free-text messages about a download file.
 */
package com.dradatro.android.amazon.download;

import com.dradatro.android.interfaces.DownloadFile;

public interface DownloadListener {
    void onDownloadCompleted(DownloadFile file);
    void onDownloadStarted(DownloadFile file);
    void onDownloadCancelled(DownloadFile file);
    void onDownloadError(Exception error);
    void onDownloadMessage(String message);
}
