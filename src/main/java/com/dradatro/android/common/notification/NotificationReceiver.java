/*
 * Turns a broadcast whose extras carry a title, text, icon ids, option flags and target class
 * names into a posted notification. onReceive first forwards an optional broadcast intent stored
 * in the content-intent bundle. It then checks the title, text and small icon, resolves the
 * content class through findClass, and builds the notification. addActionButton adds up to three
 * buttons, read from numbered extras keys with the same findClass lookup. Every notification is
 * posted under one fixed tag and id, so each new one replaces the one shown before.
 */
package com.dradatro.android.common.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The extras are used at once, so an intent with no extras throws here.
        Bundle extras = intent.getExtras();
        String title = extras.getString("com.dradatro.android.common.notification.Title");
        String text = extras.getString("com.dradatro.android.common.notification.Subtitle");
        // If the time is absent it falls back to the moment of receipt; absent int and boolean
        // extras read as 0 and false, which the checks below treat as not set.
        long when = extras.getLong("com.dradatro.android.common.notification.When", System.currentTimeMillis());
        int smallIconId = extras.getInt("com.dradatro.android.common.notification.SmallIconId");
        int largeIconId = extras.getInt("com.dradatro.android.common.notification.LargeIconId");
        String className = extras.getString("com.dradatro.android.common.notification.ContentIntentClassName");
        boolean vibrate = extras.getBoolean("com.dradatro.android.common.notification.Vibrate");
        boolean playSound = extras.getBoolean("com.dradatro.android.common.notification.PlaySound");
        boolean bigText = extras.getBoolean("com.dradatro.android.common.notification.BigText");
        boolean updateNotificationDataOnAppearing = extras.getBoolean("com.dradatro.android.common.notification.updateNotificationDataOnAppearing");
        Bundle contentIntentBundle = extras.getBundle("com.dradatro.android.common.notification.ContentIntentBundle");
        Notification notification;
        // The embedded broadcast is sent on every receipt, before and regardless of whether the
        // notification itself can be built.
        if (contentIntentBundle != null) {
            Intent broadcastIntent = (Intent) contentIntentBundle.getParcelable("com.dradatro.android.common.notification.BroadcastIntent");
            if (broadcastIntent != null) {
                // Unless the bundle explicitly sets this flag to false, the broadcast goes out
                // with no receiver permission.
                if (contentIntentBundle.getBoolean("com.dradatro.android.common.notification.BroadcastSendInsecure", true)) {
                    context.sendBroadcast(broadcastIntent);
                } else {
                    PackageManager packageManager = context.getPackageManager();
                    String broadcastPermission = contentIntentBundle.getString("com.dradatro.android.common.notification.BroadcastPermission");
                    String broadcastPermissionPackage = contentIntentBundle.getString("com.dradatro.android.common.notification.BroadcastPermissionPackage");
                    // On the permission path, if either name is missing the broadcast is sent
                    // unrestricted; if the named package lacks the permission, nothing is sent.
                    if (broadcastPermission == null || broadcastPermissionPackage == null) {
                        context.sendBroadcast(broadcastIntent);
                    } else if (packageManager.checkPermission(broadcastPermission, broadcastPermissionPackage) == PackageManager.PERMISSION_GRANTED) {
                        context.sendBroadcast(broadcastIntent, broadcastPermission);
                    }
                }
                // Dropping the intent here keeps it out of the launch intent below, which takes
                // this same bundle from extras again.
                contentIntentBundle.remove("com.dradatro.android.common.notification.BroadcastIntent");
            }
        }
        // Title and text must both be non-empty; otherwise only a warning is logged and nothing is
        // posted.
        if (title != null && title.length() > 0) {
            if (text != null && text.length() > 0) {
                // A small icon id of zero or less, including an absent extra, stops here because
                // the builder requires a small icon.
                if (smallIconId <= 0) {
                    Log.w(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Cannot construct notification without small icon.");
                } else if (updateNotificationDataOnAppearing && ApplicationStatus.getInstance().getProjectConfiguration().getNotificationManager() != null) {
                    NotificationData notificationData = new NotificationData(title, text);
                } else {
                    // The content class is resolved by name when the broadcast arrives, so a name
                    // that does not load yields a logged warning instead of a notification.
                    Class<?> contentActivity = findClass(className);
                    if (contentActivity == null) {
                        Log.w(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Cannot construct notification without content intent class.");
                    } else {
                        Intent launchIntent = new Intent(context, contentActivity);
                        launchIntent.putExtra("com.dradatro.android.common.notification.Bundle", extras.getBundle("com.dradatro.android.common.notification.ContentIntentBundle"));
                        launchIntent.putExtra("local_notification", true);
                        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance of
                        // the activity at the top of the task instead of starting another one.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The request code is Math.random() scaled to 0..9999, e.g. 0.42 gives
                        // 4200, so notifications usually get distinct PendingIntents and
                        // FLAG_UPDATE_CURRENT only refreshes extras when codes match.
                        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, (int) (Math.random() * 10000.0d), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Bitmap largeIcon = null;
                        // An id of zero means no large icon; otherwise the resource is decoded,
                        // and a null result from decoding leaves the large icon unset.
                        if (largeIconId != 0) {
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
                        }
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setColor(context.getResources().getColor(AppResources.color.notification_color));
                        builder.setContentTitle(title);
                        builder.setContentText(text);
                        // BigTextStyle lets the expanded notification show the whole text instead
                        // of a single shortened line.
                        if (bigText) {
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
                        }
                        builder.setContentIntent(contentPendingIntent);
                        builder.setSmallIcon(smallIconId);
                        builder.setWhen(when);
                        builder.setAutoCancel(true);
                        if (largeIcon != null) {
                            builder.setLargeIcon(largeIcon);
                        }
                        // Each of the three slots is checked on its own; a slot with a missing
                        // icon, title or class is skipped while the others still appear.
                        addActionButton(builder, context, extras, "com.dradatro.android.common.notification.Action1IconId", "com.dradatro.android.common.notification.Action1Title", "com.dradatro.android.common.notification.Action1IntentClassName", "com.dradatro.android.common.notification.Action1IntentBundle");
                        addActionButton(builder, context, extras, "com.dradatro.android.common.notification.Action2IconId", "com.dradatro.android.common.notification.Action2Title", "com.dradatro.android.common.notification.Action2IntentClassName", "com.dradatro.android.common.notification.Action2IntentBundle");
                        addActionButton(builder, context, extras, "com.dradatro.android.common.notification.Action3IconId", "com.dradatro.android.common.notification.Action3Title", "com.dradatro.android.common.notification.Action3IntentClassName", "com.dradatro.android.common.notification.Action3IntentBundle");
                        notification = builder.build();
                        // Vibration and sound are OR-ed into the defaults after build, adding to
                        // whatever defaults the builder set.
                        if (vibrate) {
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                        }
                        if (playSound) {
                            notification.defaults |= Notification.DEFAULT_SOUND;
                        }
                        // Assigning flags replaces any bits set by the builder, leaving only
                        // auto-cancel, so a tap removes the notification.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        // A fixed tag and id mean a new notification replaces the one already
                        // shown; the action intents carry the same pair.
                        notificationManager.notify("dradatroNotification", 786, notification);
                    }
                }
            } else {
                Log.w(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Cannot construct notification without text.");
            }
        } else {
            Log.w(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Cannot construct notification without title.");
        }
    }

    /**
     * Reads one action slot's icon, title and class name from the bundle using the given keys and
     * adds a button that opens that class. It returns false without touching the builder when the
     * icon id is not positive, the title is null or empty, or the class name is missing or does
     * not load. onReceive ignores the return value.
     */
    @TargetApi(16)
    private boolean addActionButton(NotificationCompat.Builder notificationBuilder, Context context, Bundle bundle, String actionIconKey, String actionTitleKey, String actionIntentClassKey, String actionIntentBundleKey) {
        int actionIconId = bundle.getInt(actionIconKey);
        String actionTitle = bundle.getString(actionTitleKey);
        String actionIntentClassName = bundle.getString(actionIntentClassKey);
        if (actionIconId <= 0 || actionIntentClassName == null || actionTitle == null || actionTitle.length() <= 0) {
            return false;
        }
        Class<?> actionIntentClass = findClass(actionIntentClassName);
        if (actionIntentClass == null) {
            return false;
        }
        Intent actionIntent = new Intent(context, actionIntentClass);
        Bundle actionIntentBundle = bundle.getBundle(actionIntentBundleKey);
        if (actionIntentBundle != null) {
            // The action receives a copy of the sender's bundle, so the original stored in the
            // notification extras is not shared with the action intent.
            Bundle extras = new Bundle(actionIntentBundle);
            // forces the copied bundle to unparcel its contents
            extras.keySet();
            actionIntent.putExtra("com.dradatro.android.common.notification.Bundle", extras);
        }
        // The tag and id given to notify are passed along, identifying the posted notification to
        // whatever handles the action.
        actionIntent.putExtra("com.dradatro.android.common.notification.NotificationTag", "dradatroNotification");
        actionIntent.putExtra("com.dradatro.android.common.notification.NotificationId", 786);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Adding 1 moves the random range to 1..10000; the action intent names a different class
        // from the content intent, so the two resolve to separate PendingIntents even with equal
        // codes.
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, ((int) (Math.random() * 10000.0d)) + 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(actionIconId, actionTitle, actionPendingIntent);
        return true;
    }

    /**
     * Returns the class for a name, or null when the name is null or the class cannot be loaded. A
     * load failure is logged with the method name taken from a new exception's stack trace, which
     * is findClass itself.
     */
    private Class<?> findClass(String className) {
        Class<?> clazz = null;
        try {
            if (className != null) {
                clazz = Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
            Log.e(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), getClass().getName() + "::" + new Exception().getStackTrace()[0].getMethodName(), e);
        }
        return clazz;
    }
}
