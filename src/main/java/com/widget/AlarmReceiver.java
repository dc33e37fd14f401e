/*
 * Runs on each alarm broadcast. It raises the three unlock counts in the
 * UIApplication.SHARED_PREFS_NAME preferences by one each, capped at the AboutActivity totals. It
 * then posts one notification naming the new counts, and cancels the repeating alarm through
 * AlarmService once all three counts reach their totals. The two static helpers build clock
 * images: overlay2 stacks one bitmap on another, and scaleDownBitmap resizes to a height given in
 * dp.
 */
package com.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;

/**
 * Fired by AlarmService: unlocks one more skin, hands and digits, tells the user, and stops the
 * alarm once all of them are unlocked.
 */
public class AlarmReceiver extends BroadcastReceiver {

	static final String CHANNEL_ID = "unlocks";
	/**
	 * A fixed id, so each alarm's notification replaces the one before instead of adding another.
	 */
	static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// Math.min holds each count at its total: a stored 10 with a total of 10 gives min(11, 10)
		// = 10. With nothing stored, the count starts from the START value plus one.
		int skins = Math.min(prefs.getInt("numOfUnlockedSkins", AboutActivity.START_UNLOCKED_SKINS) + 1, AboutActivity.TOTAL_NUM_OF_SKINS);
		int hands = Math.min(prefs.getInt("numOfUnlockedHands", AboutActivity.START_UNLOCKED_HANDS) + 1, AboutActivity.TOTAL_NUM_OF_HANDS);
		int digits = Math.min(prefs.getInt("numOfUnlockedDigits", AboutActivity.START_UNLOCKED_DIGITS) + 1, AboutActivity.TOTAL_NUM_OF_DIGITS);
		// commit writes synchronously, so the counts are stored before the notification shows and
		// before onReceive returns.
		prefs.edit()
				.putInt("numOfUnlockedSkins", skins)
				.putInt("numOfUnlockedHands", hands)
				.putInt("numOfUnlockedDigits", digits)
				.commit();

		String text = context.getString(R.string.notification_from_skin_elements) + " "
				+ context.getString(R.string.notification_from_skin) + " " + skins + ", "
				+ context.getString(R.string.notification_from_hands) + " " + hands + ", "
				+ context.getString(R.string.notification_from_digits) + " " + digits;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API level O on, a notification needs a channel. Creating a channel whose id already
		// exists keeps that channel, so doing it on every alarm adds nothing new.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notification_main_text), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(context.getString(R.string.notification_icon_text))
				.setContentTitle(context.getString(R.string.notification_main_text))
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
						PendingIntent.FLAG_IMMUTABLE));
		manager.notify(NOTIFICATION_ID, builder.build());

		// The alarm stops only when all three counts are at their totals. With skins and hands at
		// 10 and digits at 9, this alarm lifts digits to 10 and cancels it.
		if (skins == AboutActivity.TOTAL_NUM_OF_SKINS && hands == AboutActivity.TOTAL_NUM_OF_HANDS
				&& digits == AboutActivity.TOTAL_NUM_OF_DIGITS) {
			new AlarmService(context).stopAlarm();
		}
	}

	/**
	 * A new bitmap of the first one's size, with the second drawn over it from the top left.
	 */
	public static Bitmap overlay2(Bitmap bmp1, Bitmap bmp2) {
		Bitmap overlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.drawBitmap(bmp1, 0, 0, null);
		canvas.drawBitmap(bmp2, 0, 0, null);
		return overlay;
	}

	/**
	 * The bitmap scaled to newHeight dp, keeping its aspect ratio.
	 */
	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {
		int height = UIApplication.convertDipToPixels(newHeight, context);
		// Multiplying before dividing keeps integer precision: a 100 x 50 bitmap asked for h
		// pixels high gets width h * 100 / 50 = 2h.
		int width = height * photo.getWidth() / photo.getHeight();
		return Bitmap.createScaledBitmap(photo, width, height, true);
	}
}
