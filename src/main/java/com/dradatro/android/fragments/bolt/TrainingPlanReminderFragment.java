package com.dradatro.android.fragments.bolt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.notification.NotificationReceiver;

/**
 * Reminders of a training plan: one alarm a weekday, each a broadcast to the NotificationReceiver
 * typed with the plan's id.
 */
public class TrainingPlanReminderFragment extends BaseFragment
{
	private static final String NOTIFICATION_TAG = "TrainingPlanReminder.";

	/**
	 * Cancels the plan's reminders of all weekdays, e.g. when the user logs out.
	 */
	public static void cancelAllRemindersForTrainingPlan(Context context, int trainingPlanId)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int day = 0; day < 7; day++)
		{
			Intent intent = new Intent(context, NotificationReceiver.class);
			intent.setType(NOTIFICATION_TAG + trainingPlanId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, trainingPlanId * 7 + day, intent,
					PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			if (pendingIntent != null)
			{
				alarmManager.cancel(pendingIntent);
				pendingIntent.cancel();
			}
		}
	}
}
