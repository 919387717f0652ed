/*
 * Robolectric tests of local notifications, driven through the shadow AlarmManager.
 * scheduleNotifications arms an alarm for LocalNotification. fireLocalNotification fires that
 * alarm, checks that it started LocalNotificationService, runs the service, fires the
 * NotificationReceiver alarm the service arms, and returns the notification posted under tag
 * "dradatroNotification" and id 786. The summary and reminder tests set up their case through a
 * stored session or the settings, then follow the notification action's saved intent; the third
 * test sends a time tick broadcast. A @Before step clears two singletons' static instances before
 * every test.
 */
package com.dradatro.android.session;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.notification.NotificationReceiver;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.notification.LocalNotification;
import com.dradatro.android.service.LocalNotificationService;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * Local notifications as the alarm brings them: the weekly summary (a session this week) whose
 * action opens the statistics, the idle reminder with its next date, and the clock's time tick.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * One week in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
     */
    private static final long WEEK = 7L * 24 * 3600 * 1000;

    @Before
    public void forgetTheLastTestsApp() {
        // app-wide singletons keep the context of the test that created them
        ReflectionHelpers.setStaticField(LocalNotification.class, "instance", null);
        ReflectionHelpers.setStaticField(SessionDatabase.class, "instance", null);
    }

    /**
     * The shadow of the application's AlarmManager, through which the tests read and fire
     * scheduled alarms.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose pending intent names the given class, or null if
     * none does; callers poll on that null to wait for an alarm to appear.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the local alarm, runs the service it starts and shows the notification it schedules. */
    private static Notification fireLocalNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the services started so far (the home screen's tracking service) aside
        shadowOf(app).clearStartedServices();
        alarms().fireAlarm(alarmFor(LocalNotification.class));
        idleFor(500);
        // Robolectric only records started services, so the test checks the recorded intent, then
        // builds the service from it and runs its start command with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocalNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocalNotificationService.class, started).create().startCommand(0, 1);
        // The service arms a second alarm aimed at NotificationReceiver; firing that alarm is what
        // posts the notification.
        waitFor(() -> alarmFor(NotificationReceiver.class) != null, 500);
        alarms().fireAlarm(alarmFor(NotificationReceiver.class));
        idleFor(500);
        // the service arms the next local notification last
        for (int i = 0; i < 100 && alarmFor(LocalNotification.class) == null; i++) {
            Thread.sleep(50);
        }
        // The notification is looked up by tag and id; a null result fails the helper.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("dradatroNotification", 786);
        assertNotNull(notification);
        return notification;
    }

    @Test
    public void weeklySummaryActionOpensTheStatistics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        user().id.set(7L);
        bindTrackingService();
        Robolectric.buildActivity(NavigatorActivity.class).setup();
        // A 30-minute ride (1,800,000 ms) from an hour ago to half an hour ago, covering 12000,
        // gives the week a session.
        SessionSummary ride = new SessionSummary();
        ride.setSportType(4);
        ride.setStartTime(System.currentTimeMillis() - 3600000L);
        ride.setEndTime(System.currentTimeMillis() - 1800000L);
        ride.setDuration(1800000L);
        ride.setDistance(12000f);
        SessionDatabase.getInstance(app).insertSession(ride);

        // a session this week: the next notification is the weekly summary
        LocalNotification.getInstance(app).scheduleNotifications();
        // nextNotificationType true marks the weekly summary as the next notification; the idle
        // reminder test expects false after its reminder.
        assertTrue(DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationType.get());
        Notification notification = fireLocalNotification();
        // The summary carries exactly one action, and its saved intent, launched as a
        // NavigatorActivity, must show item 110.
        assertEquals(1, notification.actions.length);

        Intent action = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        NavigatorActivity opened = Robolectric.buildActivity(NavigatorActivity.class, action).setup().get();
        idleFor(500);
        assertEquals(110, opened.getCurrentItemId());
    }

    @Test
    public void idleReminderOpensTheSessionScreenAndComesAgainInTwoWeeks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        user().id.set(7L);
        bindTrackingService();
        Robolectric.buildActivity(NavigatorActivity.class).setup();

        // no session yet: a reminder a week (less an hour) from now; scheduled as the profile's
        // logout does it (settings outlive the tests of this class)
        long now = System.currentTimeMillis();
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().anySessionsDoneThisWeek.set(false);
        LocalNotification.getInstance(app).scheduleNotifications();
        long trigger = alarmFor(LocalNotification.class).triggerAtTime;
        // The trigger must fall between now + WEEK − 1 h taken before scheduling and the same sum
        // taken after: with now = t, from t + 601,200,000 up to that bound at the end of the
        // scheduling.
        assertTrue(trigger >= now + WEEK - 3600000L && trigger <= System.currentTimeMillis() + WEEK - 3600000L);
        // The first-ask time is read before firing, because the next reminder's date is computed
        // from it.
        long asked = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().firstTimeAskedForNotifications.get();

        Notification notification = fireLocalNotification();
        // The reminder's action bundle asks for item 101, the drawer item the session screen tests
        // open.
        Intent action = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(101, action.getBundleExtra("com.dradatro.android.common.notification.Bundle").getInt("current_item"));
        // the next reminder: two weeks after the first ask, one hour earlier; next text tier
        assertEquals(1, DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().idleNotificationMonthCount.get().intValue());
        // Recomputes the expected date with Calendar: asked at 10:00 on a Monday gives 09:00 on
        // the Monday two weeks later, and the re-armed alarm must match to the millisecond.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(asked);
        next.add(Calendar.WEEK_OF_YEAR, 2);
        next.add(Calendar.HOUR_OF_DAY, -1);
        assertEquals(next.getTimeInMillis(), alarmFor(LocalNotification.class).triggerAtTime);
        // After the reminder, the next notification type is false again.
        assertTrue(!DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().nextNotificationType.get());
    }

    @Test
    public void timeTickUpdatesTheSessionClock() {
        Application app = RuntimeEnvironment.getApplication();
        bindTrackingService();
        Robolectric.buildActivity(NavigatorActivity.class).setup();
        // currentTime is set to the epoch start (0 ms), so any update made by the tick shows up as
        // a value above 0.
        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(0L);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().currentTime.set(old);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idleFor(500);
        assertTrue(DradatroViewModel.getInstance().getCurrentSessionViewModel().currentTime.get().getTimeInMillis() > 0L);
    }
}
