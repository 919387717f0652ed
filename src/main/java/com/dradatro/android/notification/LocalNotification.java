/*
 * Schedules one local reminder through AlarmManager and hands it to LocalNotificationService when
 * it fires. scheduleNotifications picks between two kinds of reminder. When the session database
 * is empty, it sets an idle reminder about a week after the last session. Otherwise it sets a
 * weekly summary for Sunday around 11:00. scheduleAlarm saves the chosen time and type in general
 * settings and replaces any pending alarm, and scheduleNextNotification re-arms from those saved
 * values. The context must be set, by the context constructor or getInstance, before any
 * scheduling or cancelAlarm call; onReceive sets it on instances the system creates.
 */
package com.dradatro.android.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.service.LocalNotificationService;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.Calendar;

public class LocalNotification extends BroadcastReceiver {
    /**
     * Shared instance built on the first getInstance call; later calls return it and ignore their
     * context argument.
     */
    private static LocalNotification instance = null;
    /**
     * Needed by every scheduling method and by cancelAlarm; it stays null on an instance built
     * with the no-argument constructor until onReceive runs.
     */
    private Context context;

    public LocalNotification(Context context) {
        this();
        this.context = context;
    }

    /**
     * Android builds the receiver with this constructor when the alarm broadcast, which names this
     * class, is delivered.
     */
    public LocalNotification() {
    }

    public static LocalNotification getInstance(Context context) {
        if (instance == null) {
            instance = new LocalNotification(context);
        }

        return instance;
    }

    public final void scheduleNotifications() {

        // check project configuration
        if (!ApplicationStatus.getInstance().getProjectConfiguration().isLocalNotificationsEnabled()) {
            return;
        }

        // If the user has switched notifications off, nothing is scheduled and the first-asked
        // timestamp below is not recorded either.
        if (!DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().localNotificationDisabled.get()) {
            // Once anySessionsDoneThisWeek is true, this method schedules nothing further while
            // the flag stays set; only the first-asked timestamp can still be written.
            if (!DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().anySessionsDoneThisWeek.get()) {
                long currentTimestamp = Calendar.getInstance().getTimeInMillis();

                long currentUserId = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
                SessionDatabase sessionDatabase = SessionDatabase.getInstance(context);

                // An empty session database takes the idle-reminder path; any stored session takes
                // the weekly-summary path.
                if (sessionDatabase.getSessionCount() == 0) {
                    long timestamp = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationTimestamp.get();
                    long lastSessionTimestamp = sessionDatabase.getLastSessionTime(currentUserId);

                    if (lastSessionTimestamp == 0 || DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().firstTimeAskedForNotifications.get() == 0) {
                        lastSessionTimestamp = currentTimestamp;
                    }

                /*
                Schedule the idle notification one week minus one hour after the last session,
                or after now if there is no session or the user has not been asked yet
				 */
                    Calendar c = Calendar.getInstance();
                    // Example: a last session on a Monday at 10:00 gives the following Monday at
                    // 09:00.
                    c.setTimeInMillis(lastSessionTimestamp);
                    c.add(Calendar.WEEK_OF_YEAR, 1);
                    c.add(Calendar.HOUR_OF_DAY, -1);
                    long newTimestamp = c.getTimeInMillis();

                /*
                    Reschedule if the stored timestamp is earlier than the new one or already past,
                    or if the previous notification was a weekly summary
                */

                    if (newTimestamp > timestamp || timestamp < currentTimestamp || DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationType.get()) {
                        // The month count is reset first, then raised by how long ago the last
                        // session was; the tiers are checked longest first, so the 46-day case
                        // takes priority over 15 days.
                        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().idleNotificationMonthCount.set(0);
                        if (lastSessionTimestamp != 0) {

                            // 46 days
                            if (lastSessionTimestamp + 3974400000L < currentTimestamp) {
                                // More than 46 days since the last session (3,974,400,000 ms)
                                // gives 2.
                                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().idleNotificationMonthCount.set(2);
                            // 15 days
                            } else if (lastSessionTimestamp + 1296000000L < currentTimestamp) {
                                // More than 15 days (1,296,000,000 ms) but at most 46 gives 1;
                                // anything shorter, including the fallback to now, gives 0.
                                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().idleNotificationMonthCount.set(1);
                            } else {
                                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().idleNotificationMonthCount.set(0);
                            }
                        }
                        // Stored and armed as an idle reminder, so the type flag is false.
                        scheduleAlarm(newTimestamp, false);
                    }
                } else {
                    // Marks the week as active, which makes later calls of this method skip both
                    // scheduling branches while the flag stays true.
                    DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().anySessionsDoneThisWeek.set(true);
                    long timestamp = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationTimestamp.get();

                    Calendar c = Calendar.getInstance();

                    int lengthOfDateInWeek = 6;
                    // Maps Calendar's SUNDAY=1, MONDAY=2 … SATURDAY=7 to a Monday-based index:
                    // Monday 0 through Saturday 5, Sunday 6. Subtracting it from 6 always lands on
                    // the Sunday that ends the current week. Example: Wednesday (4) gives index 2,
                    // so 4 days are added; on a Sunday nothing is added.
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 6 : c.get(Calendar.DAY_OF_WEEK) - 2;
                    int daysToAdd = lengthOfDateInWeek - dayOfWeek;
                    c.add(Calendar.DAY_OF_YEAR, daysToAdd);

                    // Only hour, minute and second are set, so the milliseconds keep their current
                    // value.
                    c.set(Calendar.HOUR_OF_DAY, 11);

                    if (!ApplicationStatus.getInstance().getProjectConfiguration().isDeveloperVersion()) {
                        // Release builds pick a random minute and second, spreading the trigger
                        // across 11:00–11:59; developer builds use exactly 11:00:00.
                        c.set(Calendar.MINUTE, (int) (Math.random() * 60));
                        c.set(Calendar.SECOND, (int) (Math.random() * 60));
                    } else {
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                    }

                    long currentNotificationTime = c.getTimeInMillis();

                /*
                    Move to next week if the stored timestamp is past, this week's time is past,
                    or a weekly summary was sent less than an hour before that time
                */

                    if (timestamp != 0 && timestamp < currentTimestamp || currentNotificationTime < currentTimestamp || DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastWeeklySummaryNotificationTimestamp.get() + (60 * 60 * 1000) > currentNotificationTime) {
                        // Reached when a nonzero stored time is already past, when this Sunday's
                        // time has passed (for example on a Sunday afternoon), or when the last
                        // summary falls after one hour before that time. The && binds before the
                        // ||s.
                        c.add(Calendar.WEEK_OF_YEAR, 1);
                        currentNotificationTime = c.getTimeInMillis();

                        // The first time the alarm is pushed a week, the last-summary timestamp is
                        // seeded with one millisecond before the user's last session time.
                        if(DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastWeeklySummaryNotificationTimestamp.get() == 0){
                            DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastWeeklySummaryNotificationTimestamp.set(sessionDatabase.getLastSessionTime(currentUserId) - 1);
                        }
                    }
                    // Armed as a weekly summary, so the type flag is true.
                    scheduleAlarm(currentNotificationTime, true);
                }
            }
            // sets a timestamp when the user was first asked for noti.
            // to not send idle notifi. too early on first user's sign in
            if (DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().firstTimeAskedForNotifications.get() == 0) {
                // Recorded on the first call that passes the user switch, whether or not an alarm
                // was set. The idle branch above treats 0 here as "not asked yet" and counts from
                // now.
                long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().firstTimeAskedForNotifications.set(currentTimeMillis);
            }
        }
    }

    /**
     * Passing false skips the user's disable switch and re-arms the stored alarm. A stored time
     * that is already past is passed on unchanged, and AlarmManager fires such an alarm right
     * away.
     */
    public final void scheduleNextNotification(boolean checkLocalNotificationSetting) {
        if (!checkLocalNotificationSetting
                || !DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().localNotificationDisabled.get()) {
            long nextAlarmTime = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationTimestamp.get();
            if (nextAlarmTime != 0) {
                boolean isWeeklySummary = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationType.get();
                scheduleAlarm(nextAlarmTime, isWeeklySummary);
            } else {
                // Zero means nothing is stored, so a full computation runs; scheduleNotifications
                // still applies its own settings checks.
                scheduleNotifications();
            }
        }
    }

    /**
     * Re-arms while honouring the user's disable switch.
     */
    public final void rescheduleNotifications() {
        scheduleNextNotification(true);
    }

    public final void scheduleAlarm(long triggerAtTime, boolean isWeeklySummary) {
        // Saving the time and type before arming lets scheduleNextNotification rebuild the same
        // alarm later from settings alone.
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationTimestamp.set(triggerAtTime);
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationType.set(isWeeklySummary);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, LocalNotification.class);
        i.putExtra("ExtraIsWeeklySummary", isWeeklySummary);
        // Request code 0 and an Intent for this class match the PendingIntent built in
        // cancelAlarm. Extras do not count in intent matching, so both kinds of reminder share one
        // alarm slot.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 134217730);
        // Cancelling before setting ensures that at most one alarm is pending. RTC does not wake a
        // sleeping device; the alarm is delivered once the device wakes.
        am.cancel(pi);
        am.set(AlarmManager.RTC, triggerAtTime, pi);
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        // Keeps the delivered context so that an instance the system created can use the
        // scheduling methods.
        this.context = context;
        Intent intent = new Intent(context, LocalNotificationService.class);
        // Forwards the reminder type to the service, defaulting to false (idle) when the extra is
        // missing.
        intent.putExtra("ExtraIsWeeklySummary", receivedIntent.getBooleanExtra("ExtraIsWeeklySummary", false));
        context.startService(intent);
    }

    /**
     * Cancels the pending alarm whichever type it carries. The saved timestamp is left in
     * settings, so scheduleNextNotification would arm it again.
     */
    public final void cancelAlarm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocalNotification.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 134217730);
        am.cancel(pi);
    }
}
