/*
 * Handles alarms for two kinds of local notification, chosen by the "ExtraIsWeeklySummary" intent
 * extra. The weekly summary counts this week's sessions, shows a randomly picked message from a
 * pool chosen by that count, records when it was shown, resets the weekly flag and reschedules.
 * Otherwise an idle reminder picks a message by the stored idle month count, shows it, then
 * computes the next alarm from the last session time and stores the advanced count. onHandleIntent
 * sets isWeeklySummary before showNotification reads it to choose the action button.
 */
package com.dradatro.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.StartActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.notification.NotificationScheduler;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.notification.LocalNotification;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.Calendar;

public class LocalNotificationService extends IntentService
{
	/**
	 * Assigned at the start of each branch of onHandleIntent, which must happen before
	 * showNotification runs, since that method reads it.
	 */
	private boolean isWeeklySummary = false;

	public LocalNotificationService()
	{
		super("LocalNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		long currentTimestamp = Calendar.getInstance().getTimeInMillis();

		if (intent.getBooleanExtra("ExtraIsWeeklySummary", false))
		{
			isWeeklySummary = true;

			long userId = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
			SessionDatabase db = SessionDatabase.getInstance(this);

			int counter = db.getWeeklySessionCount();

			// With no sessions this week nothing is shown, but the weekly flag is still reset and
			// notifications are rescheduled.
			if (counter > 0)
			{
				// We will show the notification.
				int textResId;
				String userName = ViewModel.getInstance().getSettingsViewModel().getUserSettings().firstName.get();

				// A non-empty first name gets a ", " prefix so the format string can append it
				// directly; an empty name stays empty.
				if (!userName.equals(""))
				{
					userName = ", " + userName;
				}

				// The count picks the pool: one session has three texts, two or three sessions
				// have four, and more have four. Casting Math.random() times n gives 0 to n-1.
				if (counter == 1)
				{
					int rand = (int) (Math.random() * 3);
					switch (rand)
					{
						case 0:
							textResId = R.string.weekly_summary_text1_1;
							break;
						case 1:
							textResId = R.string.weekly_summary_text1_2;
							break;
						default:
							textResId = R.string.weekly_summary_text1_3;
							break;
					}
				}
				else if (counter <= 3)
				{
					int rand = (int) (Math.random() * 4);
					switch (rand)
					{
						case 0:
							textResId = R.string.weekly_summary_text2_1;
							break;
						case 1:
							textResId = R.string.weekly_summary_text2_2;
							break;
						case 2:
							textResId = R.string.weekly_summary_text2_3;
							break;
						default:
							textResId = R.string.weekly_summary_text2_4;
							break;
					}
				}
				else
				{
					int rand = (int) (Math.random() * 4);
					switch (rand)
					{
						case 0:
							textResId = R.string.weekly_summary_text3_1;
							break;
						case 1:
							textResId = R.string.weekly_summary_text3_2;
							break;
						case 2:
							textResId = R.string.weekly_summary_text3_3;
							break;
						default:
							textResId = R.string.weekly_summary_text3_4;
							break;
					}
				}

				String text = getString(textResId, counter, userName);

				showNotification(text);

				DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().lastWeeklySummaryNotificationTimestamp.set(currentTimestamp);
			}
			DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().anySessionsDoneThisWeek.set(false);
			LocalNotification.getInstance(this).scheduleNotifications();
		}
		else
		{
			isWeeklySummary = false;

			String userName = ViewModel.getInstance().getSettingsViewModel().getUserSettings().firstName.get();

			if (!userName.equals(""))
			{
				userName = ", " + userName;
			}

			int monthCount = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().idleNotificationMonthCount.get();
			int textResId;

			int random = (int) (Math.random() * 4);

			// Counts 0 and 1 each have their own pool; any higher count shares the third pool.
			switch (monthCount)
			{
				case 0:
					switch (random)
					{
						case 0:
							textResId = R.string.idle_notification_text1_1;
							break;
						case 1:
							textResId = R.string.idle_notification_text1_2;
							break;
						case 2:
							textResId = R.string.idle_notification_text1_3;
							break;
						default:
							textResId = R.string.idle_notification_text1_4;
							break;
					}
					break;
				case 1:
					switch (random)
					{
						case 0:
							textResId = R.string.idle_notification_text2_1;
							break;
						case 1:
							textResId = R.string.idle_notification_text2_2;
							break;
						case 2:
							textResId = R.string.idle_notification_text2_3;
							break;
						default:
							textResId = R.string.idle_notification_text2_4;
							break;
					}
					break;
				default:
					switch (random)
					{
						case 0:
							textResId = R.string.idle_notification_text3_1;
							break;
						case 1:
							textResId = R.string.idle_notification_text3_2;
							break;
						case 2:
							textResId = R.string.idle_notification_text3_3;
							break;
						default:
							textResId = R.string.idle_notification_text3_4;
							break;
					}
					break;
			}

			String text = getString(textResId, userName);

			showNotification(text);

			long userId = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
			SessionDatabase db = SessionDatabase.getInstance(this);
			long timestamp = db.getLastSessionTimestamp(userId);

			// A timestamp of 0 means no session was found; the first time notifications were asked
			// for is used instead, and failing that a base is rebuilt from now.
			if (timestamp == 0)
			{
				// Without a session timestamp, fall back to the time notifications were first asked for.
				if (DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().firstTimeAskedForNotifications.get() != 0)
				{
					timestamp = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().firstTimeAskedForNotifications.get();
				}
				else
				{
					// For count 0 the base is now minus one week plus one hour; for count 3 it is
					// now minus two months, minus two weeks, plus one hour.
					Calendar cal = Calendar.getInstance();
					if (monthCount == 0)
					{
						cal.add(Calendar.WEEK_OF_YEAR, -1);
					}
					else
					{
						cal.add(Calendar.MONTH, -(monthCount - 1));
						cal.add(Calendar.WEEK_OF_YEAR, -2);
					}
					cal.add(Calendar.HOUR_OF_DAY, 1);
					timestamp = cal.getTimeInMillis();
				}
			}

			Calendar to = Calendar.getInstance();
			// Each pass restarts from the base, adds two weeks plus monthCount months (none at
			// count 0), then increments the count, until the time is no longer in the past. From
			// base T at count 0, T plus two weeks may be past; then T plus two weeks plus one
			// month is tried, leaving the count at 2.
			do
			{
				to.setTimeInMillis(timestamp);
				to.add(Calendar.WEEK_OF_YEAR, 2);

				if (monthCount > 0)
				{
					to.add(Calendar.MONTH, monthCount);
				}

				monthCount++;
			}
			while (to.getTimeInMillis() < currentTimestamp);

			// Schedule one hour earlier.
			to.add(Calendar.HOUR_OF_DAY, -1);

			// The stored count is one above the month offset used for the alarm just scheduled.
			DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().idleNotificationMonthCount.set(monthCount);
			LocalNotification.getInstance(this).scheduleAlarm(to.getTimeInMillis(), false);
		}
	}

	/**
	 * Shows at once a notification titled with the app name that opens StartActivity with a
	 * local_notification extra. One action opens NavigatorActivity, with a current_item extra and
	 * a label that depend on isWeeklySummary.
	 */
	private void showNotification(String msg)
	{
		NotificationScheduler builder = new NotificationScheduler(this);

		String appName = ApplicationStatus.getInstance().getProjectConfiguration().getAppname(this);

		Bundle extras = new Bundle();
		extras.putBoolean("local_notification", true);

		builder.prepare(appName, msg, R.drawable.ic_stat_notification, StartActivity.class, extras, "WeeklySummaryNotification");

		if (isWeeklySummary)
		{
			Bundle actionExtras = new Bundle();
			actionExtras.putInt("current_item", 110);

			builder.setAction1(R.drawable.ic_action_statistics, this.getString(R.string.statistics), NavigatorActivity.class, actionExtras);
		}
		else
		{
			Bundle actionExtras = new Bundle();
			actionExtras.putInt("current_item", 101);

			builder.setAction1(R.drawable.ic_stat_notification, String.format(getString(R.string.open_app), getString(R.string.dradatro)), NavigatorActivity.class, actionExtras);
		}

		builder.setVibrate(true);
		builder.setPlaySound(true);
		builder.setBigText(true);

		builder.schedule(Calendar.getInstance().getTimeInMillis(), 0);
	}
}
