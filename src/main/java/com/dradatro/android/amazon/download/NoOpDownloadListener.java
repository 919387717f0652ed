/*
 * Implements every download callback with an empty body, so it can be passed wherever a listener
 * is required and all events should be ignored. The class and its methods are final, so no
 * subclass can add behaviour.
 */
package com.dradatro.android.amazon.download;

import com.dradatro.android.interfaces.DownloadFile;

public final class NoOpDownloadListener implements DownloadListener {

    @Override
    public final void onDownloadError(final Exception error) {
    }

    @Override
    public final void onDownloadStarted(final DownloadFile file) {
    }

    @Override
    public final void onDownloadCompleted(final DownloadFile file) {
    }

    @Override
    public final void onDownloadCancelled(final DownloadFile file) {
    }

    @Override
    public final void onDownloadMessage(final String message) {
    }
}
