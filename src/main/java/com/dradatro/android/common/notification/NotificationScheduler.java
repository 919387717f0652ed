package com.dradatro.android.common.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Class for scheduling notifications.
 *
 * Use-case:
 *
 * // init notification
 * NotificationScheduler scheduler = new NotificationScheduler(applicationContext);
 * scheduler.prepare(title, subTitle, icon, intentClass, bundle, tag);
 * scheduler.setLargeIcon(someIcon);
 * scheduler.schedule(date, intentId);
 */
public final class NotificationScheduler {
    private Context context;

    private AlarmManager alarmManager;
    private Intent intent;

    public NotificationScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Prepares a simple notification using the default {@link NotificationReceiver}.
     * Shows a title, a text and opens the given content intent.
     *
     * @param title                 The notification title.
     * @param text                  The notification text.
     * @param smallIconId           The resource id of a small icon.
     * @param contentIntentClass    The next intent's class.
     * @param contentIntentBundle   The data for the next intent.
     * @param notificationTag       The type set on the scheduled intent.
     */
    public final void prepare(String title, String text, int smallIconId, Class<?> contentIntentClass, Bundle contentIntentBundle, String notificationTag) {
        this.prepareWithReceiver(title, text, smallIconId, contentIntentClass, contentIntentBundle, notificationTag, NotificationReceiver.class);
    }

    /**
     * Prepares the notification intent which is delivered to the given receiver class.
     *
     * @see NotificationScheduler#prepare(String, String, int, Class, Bundle, String)
     */
    private void prepareWithReceiver(String title, String text, int smallIconId, Class<?> intentClass, Bundle bundle, String notificationTag, Class<?> receiverClass) {
        this.intent = new Intent(this.context, receiverClass);

        this.intent.putExtra("com.dradatro.android.common.notification.Title", title);
        this.intent.putExtra("com.dradatro.android.common.notification.Subtitle", text);
        this.intent.putExtra("com.dradatro.android.common.notification.SmallIconId", smallIconId);
        this.intent.putExtra("com.dradatro.android.common.notification.ContentIntentClassName", intentClass.getName());
        this.intent.putExtra("com.dradatro.android.common.notification.ContentIntentBundle", bundle);
        this.intent.setType(notificationTag);
    }

    /**
     * Prepares a notification for a training plan reminder with a fixed title, text and small icon.
     *
     * @param intentClass           The class of the launching intent.
     * @param contentIntentBundle   The launching intent's bundle.
     * @param notificationTag       The type set on the scheduled intent.
     * @param receiverClass         The receiver's class.
     */
    public final void prepareTrainingPlanReminder(int weekId, int weekIndex, int hour, Class<?> intentClass, Bundle contentIntentBundle, String notificationTag, Class<?> receiverClass) {
        this.prepareWithReceiver(
                this.context.getString(R.string.dradatro),
                this.context.getString(R.string.training_plan_reminder_notification_text),
                R.drawable.ic_training_plan_reminder_notification,
                intentClass,
                contentIntentBundle,
                notificationTag,
                receiverClass
        );
    }

    /**
     * Sets the notification's large icon to the launcher icon.
     *
     * @param resId Not used.
     */
    public final void setLargeIcon(int resId) {
        if (this.intent != null) {
            this.intent.putExtra("com.dradatro.android.common.notification.LargeIconId", R.mipmap.ic_launcher);
        } else {
            DradatroUtils.logError(this, "init() has not been called before!", null);
        }
    }

    /**
     * Makes the device vibrate when the notification pops up.
     *
     * @param vibrate Not used; vibration is always enabled.
     */
    public final void setVibrate(boolean vibrate) {
        if (this.intent != null) {
            this.intent.putExtra("com.dradatro.android.common.notification.Vibrate", true);
        } else {
            DradatroUtils.logError(this, "init() has not been called before!", null);
        }
    }

    /**
     * Makes the device play a sound when the notification pops up.
     *
     * @param playSound Not used; the sound is always enabled.
     */
    public final void setPlaySound(boolean playSound) {
        if (this.intent != null) {
            this.intent.putExtra("com.dradatro.android.common.notification.PlaySound", true);
        } else {
            DradatroUtils.logError(this, "init() has not been called before!", null);
        }
    }

    /**
     * Makes the notification use the big text style.
     *
     * @param bigText Not used; the big text style is always enabled.
     */
    public final void setBigText(boolean bigText) {
        if (this.intent != null) {
            this.intent.putExtra("com.dradatro.android.common.notification.BigText", true);
        } else {
            DradatroUtils.logError(this, "init() has not been called before!", null);
        }
    }

    /**
     * Sets an action which will display an additional button. Will only work on Android 4.1.0+
     *
     * @param smallIcon     Icon on the left-side.
     * @param actionTitle   The action title.
     * @param intentClass   The intent's class.
     * @param intentBundle  The intent's bundle.
     */
    public final void setAction1(int smallIcon, String actionTitle, Class<?> intentClass, Bundle intentBundle) {
        if (this.intent != null) {
            this.intent.putExtra("com.dradatro.android.common.notification.Action1IconId", smallIcon);
            this.intent.putExtra("com.dradatro.android.common.notification.Action1Title", actionTitle);
            this.intent.putExtra("com.dradatro.android.common.notification.Action1IntentClassName", intentClass.getName());
            this.intent.putExtra("com.dradatro.android.common.notification.Action1IntentBundle", intentBundle);
        } else {
            DradatroUtils.logError(this, "init() has not been called before!", null);
        }
    }

    /**
     * Schedules the configured notification.
     *
     * @param date           The date to pop up the notification.
     * @param notificationId The request code of the scheduled pending intent.
     */
    public final void schedule(long date, int notificationId) {
        if (this.intent != null) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, notificationId, this.intent, 134217730);
            this.alarmManager.set(AlarmManager.RTC, date, pendingIntent);
            this.intent = null;
        } else {
            DradatroUtils.logError(this, "init() has not been called before!", null);
        }
    }
}
