/*
 * Builds a notification through one facade that picks a back end by API level. From API 16 the
 * standard NotificationCompat fields are set; below that a custom RemoteViews layout is filled and
 * attached as content. Every setter delegates to impl, and both back ends write into the helper's
 * single builder. build() must come last because it is where the filled layout is attached.
 */
package com.dradatro.android.common.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.dradatro.android.common.AppResources;

public final class NotificationHelper {
    /**
     * One implementation per rendering path; the helper itself only sets the builder's color and
     * small icon.
     */
    private interface NotificationImpl {
        public void setSmallIcon(int resId);

        public void addAction(int icon, String title, PendingIntent action);

        public void setContentIntent(PendingIntent contentIntent);

        public void setTitle(String title);

        public void setText(String text);

        public void applyContent();
    }

    private final class RemoteViewsImpl implements NotificationImpl {
        private RemoteViews remoteViews;
        private int actionIndex = 0;
        /**
         * The layout has two action slots, filled in the order addAction is called.
         */
        private int[] actionIds = { AppResources.Id.notificationActionFirst, AppResources.Id.notificationActionSecond };

        public RemoteViewsImpl(Context context) {
            this.remoteViews = new RemoteViews(context.getPackageName(), AppResources.Layout2.notificationCustom);
        }

        @Override
        public final void setSmallIcon(int resId) {
            this.remoteViews.setImageViewResource(AppResources.Id.notificationIcon, resId);
        }

        @Override
        public final void addAction(int icon, String title, PendingIntent action) {
            // The index still increments past the limit, so a third or later action is dropped
            // rather than overwriting a slot; only the icon and click intent reach the layout.
            if (actionIndex < actionIds.length) {
                this.remoteViews.setOnClickPendingIntent(actionIds[actionIndex], action);
                remoteViews.setImageViewResource(actionIds[actionIndex], icon);
                remoteViews.setViewVisibility(actionIds[actionIndex], View.VISIBLE);
            }
            actionIndex++;
        }

        @Override
        public final void setTitle(String title) {
            remoteViews.setTextViewText(AppResources.Id.notificationTitle, title);
            remoteViews.setViewVisibility(AppResources.Id.notificationTitle, View.VISIBLE);
        }

        @Override
        public final void setContentIntent(PendingIntent contentIntent) {
            NotificationHelper.this.builder.setContentIntent(contentIntent);
        }

        @Override
        public final void setText(String text) {
            this.remoteViews.setTextViewText(AppResources.Id.notificationText, text);
            this.remoteViews.setViewVisibility(AppResources.Id.notificationText, View.VISIBLE);
        }

        @Override
        public final void applyContent() {
            // The layout only reaches the builder here, so changes to remoteViews after build() do
            // not affect the notification already built.
            NotificationHelper.this.builder.setContent(this.remoteViews);
        }
    }

    private final class CompatImpl implements NotificationImpl {
        private CompatImpl() {
        }

        /**
         * Empty because the helper already sets the builder's small icon before delegating.
         */
        @Override
        public final void setSmallIcon(int resId) {
        }

        @Override
        public final void addAction(int icon, String title, PendingIntent action) {
            builder.addAction(icon, title, action);
        }

        @Override
        public final void setTitle(String title) {
            builder.setContentTitle(title);
        }

        @Override
        public final void setContentIntent(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
        }

        @Override
        public final void setText(String text) {
            builder.setContentText(text);
        }

        /**
         * Nothing to attach, since every field was already written to the builder.
         */
        @Override
        public final void applyContent() {
        }

    }

    private NotificationCompat.Builder builder;
    private NotificationImpl impl;

    public NotificationHelper(Context context) {
        this.builder = new NotificationCompat.Builder(context);
        this.builder.setColor(context.getResources().getColor(AppResources.ColorIds.notificationAccent));
        // From API 16 NotificationCompat shows action buttons on its own, so the builder's fields
        // are used; older versions draw title, text and actions in the custom layout.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            this.impl = new CompatImpl();
        } else {
            this.impl = new RemoteViewsImpl(context);
        }
    }

    /**
     * The builder always gets the icon; on the RemoteViews path it is also drawn inside the
     * layout.
     */
    public final void setSmallIcon(int resId) {
        this.builder.setSmallIcon(resId);
        this.impl.setSmallIcon(resId);
    }

    public final void addAction(int icon, String title, PendingIntent action) {
        this.impl.addAction(icon, title, action);
    }

    public final void setTitle(String title) {
        this.impl.setTitle(title);
    }

    public final void setContentIntent(PendingIntent contentIntent) {
        this.impl.setContentIntent(contentIntent);
    }

    public final void setText(String text) {
        this.impl.setText(text);
    }

    /**
     * Call after all setters, because applyContent attaches the custom layout here.
     */
    public final Notification build() {
        this.impl.applyContent();
        return this.builder.build();
    }
}
