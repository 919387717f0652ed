/*
 * Shows one download notification that moves through states: a progress bar while the download
 * runs, then a completed, cancelled or failed message that replaces it. Each show method builds a
 * fresh NotificationCompat builder with its state's texts and passes it to show(), which adds the
 * shared icon and tap intent and posts it under one fixed ID. Because every state uses the same
 * ID, the later call always replaces the earlier notification. Callers must fill the texts object
 * before the first show call, since the notification reads its fields at that moment.
 */
package com.dradatro.android.amazon.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.Serializable;

/**
 * The notification of a running download: a progress bar while it runs, then a final text for a
 * completed, cancelled or failed download.
 */
public final class ProgressBarNotification {

    /**
     * The texts the notification shows in each state.
     */
    public static final class ProgressBarNotificationTexts implements Serializable {
        /**
         * Each text stays null until its setter runs; there are no getters, and the outer class
         * reads these private fields directly each time it builds a notification.
         */
        private String progressTitle;
        private String progressText;
        private String canceledTitle;
        private String canceledText;
        private String failedTitle;
        private String failedText;
        private String completedTitle;
        private String completedText;
        private String notEnoughSpaceText;

        public void setProgressTitle(String progressTitle) {
            this.progressTitle = progressTitle;
        }

        public void setProgressText(String progressText) {
            this.progressText = progressText;
        }

        public void setCanceledTitle(String canceledTitle) {
            this.canceledTitle = canceledTitle;
        }

        public void setCanceledText(String canceledText) {
            this.canceledText = canceledText;
        }

        public void setFailedTitle(String failedTitle) {
            this.failedTitle = failedTitle;
        }

        public void setFailedText(String failedText) {
            this.failedText = failedText;
        }

        public void setCompletedTitle(String completedTitle) {
            this.completedTitle = completedTitle;
        }

        public void setCompletedText(String completedText) {
            this.completedText = completedText;
        }

        public void setNotEnoughSpaceText(String notEnoughSpaceText) {
            this.notEnoughSpaceText = notEnoughSpaceText;
        }
    }

    /**
     * One fixed ID for every state, so NotificationManager.notify updates the same notification
     * instead of adding a new one for each call.
     */
    private static final int NOTIFICATION_ID = 0x5707;

    private final Context context;
    private final ProgressBarNotificationTexts texts;
    private final int icon;
    private final PendingIntent contentIntent;

    /**
     * Tapping the notification opens the given activity.
     */
    public ProgressBarNotification(Context context, ProgressBarNotificationTexts texts, int icon, Class<?> activityClass) {
        this.context = context;
        this.texts = texts;
        this.icon = icon;
        Intent intent = new Intent(context, activityClass);
        // Built once and reused by every state; request code 0 with FLAG_UPDATE_CURRENT means a
        // second instance for the same activity updates the existing PendingIntent rather than
        // making another one.
        this.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void showProgress(int percent) {
        // Max is 100 and the bar is indeterminate when percent is negative: showProgress(42) draws
        // 42 of 100, while showProgress(-1) shows a moving bar. Ongoing keeps the user from
        // swiping it away while the download runs.
        show(new NotificationCompat.Builder(context).setContentTitle(texts.progressTitle).setContentText(texts.progressText)
                .setProgress(100, percent, percent < 0).setOngoing(true));
    }

    public void showCompleted() {
        // Auto-cancel removes the final message when the user taps it. Because the ID is shared,
        // this also replaces the ongoing progress notification, which makes it dismissible.
        show(new NotificationCompat.Builder(context).setContentTitle(texts.completedTitle).setContentText(texts.completedText).setAutoCancel(true));
    }

    public void showCanceled() {
        show(new NotificationCompat.Builder(context).setContentTitle(texts.canceledTitle).setContentText(texts.canceledText).setAutoCancel(true));
    }

    public void showFailed(boolean notEnoughSpace) {
        // The title is always the failed title; only the body switches to the space text when
        // notEnoughSpace is true.
        show(new NotificationCompat.Builder(context).setContentTitle(texts.failedTitle)
                .setContentText(notEnoughSpace ? texts.notEnoughSpaceText : texts.failedText).setAutoCancel(true));
    }

    private void show(NotificationCompat.Builder builder) {
        // Setting the icon and intent here, rather than in each show method, gives every state the
        // same small icon and tap target.
        builder.setSmallIcon(icon).setContentIntent(contentIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
