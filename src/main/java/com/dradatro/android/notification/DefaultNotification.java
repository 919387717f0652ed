/*
 * Final implementation of NotificationManager2 that declares no members of its own.
 */
package com.dradatro.android.notification;

import com.dradatro.android.common.notification.NotificationManager2;

public final class DefaultNotification implements NotificationManager2 {
}
