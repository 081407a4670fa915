/*
 * Schedules a single wake-up alarm that starts NotificationHandlerService at the next occurrence
 * of the user's stored notification time. NotificationHandlerService calls init again each time it
 * runs, which repeats the alarm every day.
 */
package com.eh.jm.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;

import java.util.Calendar;

public class JMNotificationsManager
{
	private static final Logger LOG = Logger.getLogger(JMNotificationsManager.class);

	public static void init(Context context)
	{
		LOG.d("init()");
		submitNotification(context, getNotificationDay(context));
	}

	private static Calendar getNotificationDay(Context context)
	{
		LOG.d("getNotificationDay()");
		// Index 0 is read as the hour of day and index 1 as the minute.
		int[] notificationTime = JMSharedPreferencesManager.getNotificationsTime(context);

		Calendar notificationDate = DateUtil.tidyDate(Calendar.getInstance());
		notificationDate.set(Calendar.HOUR_OF_DAY, notificationTime[0]);
		notificationDate.set(Calendar.MINUTE, notificationTime[1]);

		Calendar now = Calendar.getInstance();
		// A time already passed today moves to tomorrow: stored 08:30 at 09:00 now gives tomorrow
		// 08:30.
		if (now.after(notificationDate))
		{
			notificationDate.add(Calendar.DAY_OF_YEAR, 1);
		}

		return notificationDate;
	}

	private static void submitNotification(Context context, Calendar date)
	{
		LOG.d("submitNotification(): date - " + date.getTime());
		Intent intent = new Intent(context, NotificationHandlerService.class);
		// Request code 0 with the same intent and FLAG_CANCEL_CURRENT replaces any earlier pending
		// intent, so repeated init calls leave one alarm rather than several.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
	}
}
