package com.dradatro.android.common.notification;

/**
 * The project's own notification handling. A configuration that returns one makes
 * NotificationReceiver leave notifications flagged updateNotificationDataOnAppearing to it.
 */
public interface NotificationManager2 {
}
