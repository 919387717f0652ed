/*
 * Holds a notification's title and text, both set once by the constructor.
 */
package com.dradatro.android.common.notification;

public final class NotificationData {
    private String text;
    private String title;

    public NotificationData(String title, String text) {
        this.text = text;
        this.title = title;
    }
}
