/*
 * Starts and cancels a repeating AlarmManager alarm that wakes the device and broadcasts to
 * AlarmReceiver. It first fires one day after startAlarm, then once a day.
 */
package com.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the daily alarm that unlocks one more skin, hands and digits through AlarmReceiver.
 */
public class AlarmService {

	Context context;

	public AlarmService(Context context) {
		this.context = context;
	}

	public void startAlarm() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, getAlarmIntent());
	}

	public void stopAlarm() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getAlarmIntent());
	}

	/**
	 * Built the same way on every call, so the PendingIntent passed to cancel matches the one
	 * setRepeating was given.
	 */
	PendingIntent getAlarmIntent() {
		return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
				PendingIntent.FLAG_IMMUTABLE);
	}
}
