/*
 * Draws every placed clock widget from three 1-based choices kept in static fields, which the
 * settings screen also sets. onUpdate loads the choices from the default preferences, keeping the
 * current values where none are stored. updateMyWidgets then writes them back and merges skin and
 * digits into one dial bitmap held in AboutActivity.mergedDialBitmap. Last, it pushes one
 * RemoteViews to every widget id of this provider.
 */
package com.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

/**
 * The home-screen analog clock: the chosen skin with the chosen digits as its dial, and the
 * chosen hands over it. The choices are 1-based, as in the settings lists.
 */
public class ClockyWidgetProvider extends AppWidgetProvider {

	public static int curSkin = 1;
	public static int curHands = 1;
	public static int curDigits = 1;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		curSkin = prefs.getInt("currentSkin", curSkin);
		curHands = prefs.getInt("currentHands", curHands);
		curDigits = prefs.getInt("currentDigits", curDigits);
		updateMyWidgets(context);
	}

	/**
	 * Stores the current choices where settings read them back, and redraws every placed widget
	 * with them.
	 */
	public static void updateMyWidgets(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("currentSkin", curSkin)
				.putInt("currentHands", curHands)
				.putInt("currentDigits", curDigits)
				.commit();

		// Each list is indexed by choice minus one, so a choice of 0, or one past a list's length,
		// throws.
		AboutActivity.mergedDialBitmap = AlarmReceiver.overlay2(
				BitmapFactory.decodeResource(context.getResources(), SkinsListClass.skinsDrawablesList[curSkin - 1]),
				BitmapFactory.decodeResource(context.getResources(), SkinsListClass.digitsDrawablesList[curDigits - 1]));

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_clocky);
		views.setImageViewBitmap(R.id.createdBG, AboutActivity.mergedDialBitmap);
		// Clearing the container first keeps repeated updates from stacking one hands layout on
		// another.
		views.removeAllViews(R.id.widget);
		views.addView(R.id.widget, new RemoteViews(context.getPackageName(), SkinsListClass.handsLayoutList[curHands - 1]));
		PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.widget_home, openApp);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Updates every widget id this provider owns, not only those passed to onUpdate, so a
		// choice made in settings reaches every placed widget.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, ClockyWidgetProvider.class)), views);
	}
}
