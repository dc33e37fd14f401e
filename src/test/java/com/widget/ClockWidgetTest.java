/*
 * Checks the clock widget and the unlock alarm under Robolectric with real bitmap pixels. It
 * covers four things: a newly placed widget draws the stored choices, and updateMyWidgets redraws
 * every placed widget. Beyond those, the two bitmap helpers are checked for their sizing and
 * stacking, and AlarmReceiver for raising the counts, notifying, and cancelling the alarm at the
 * cap.
 */
package com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen clock widget, and the alarm that unlocks more of its parts over time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetTest {

	Application app;
	ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		// The shadow can place widgets, which runs the provider's onUpdate, and returns the
		// inflated view for each id.
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	static int dialPixel(View widget, int x, int y) {
		// Reads one pixel of the dial bitmap the provider set on createdBG.
		ImageView dial = (ImageView) widget.findViewById(R.id.createdBG);
		return ((BitmapDrawable) dial.getDrawable()).getBitmap().getPixel(x, y);
	}

	@Test
	public void aPlacedWidgetShowsTheStoredChoiceAndOpensTheApp() {
		// Stored before placing, so the first onUpdate has choices 4, 3 and 2 to load.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("currentSkin", 4).putInt("currentHands", 3).putInt("currentDigits", 2).commit();
		View widget = widgets.getViewFor(widgets.createWidget(ClockyWidgetProvider.class, R.layout.layout_clocky));
		assertEquals(Color.parseColor("#fdd835"), dialPixel(widget, 120, 120));
		assertEquals(Color.parseColor("#212121"), dialPixel(widget, 120, 22));
		// The hands layout added into the widget container starts with an AnalogClock.
		assertTrue(((ViewGroup) widget.findViewById(R.id.widget)).getChildAt(0) instanceof AnalogClock);
		assertEquals(3, ClockyWidgetProvider.curHands);

		widget.findViewById(R.id.widget_home).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void updateMyWidgetsRedrawsEveryPlacedWidgetAndStoresTheChoice() {
		int first = widgets.createWidget(ClockyWidgetProvider.class, R.layout.layout_clocky);
		int second = widgets.createWidget(ClockyWidgetProvider.class, R.layout.layout_clocky);
		// Set directly on the statics, as the settings screen does, then pushed to both placed
		// widgets by one call.
		ClockyWidgetProvider.curSkin = 2;
		ClockyWidgetProvider.curDigits = 5;
		ClockyWidgetProvider.updateMyWidgets(app);
		for (int id : new int[] {first, second}) {
			assertEquals(Color.parseColor("#43a047"), dialPixel(widgets.getViewFor(id), 120, 120));
			assertEquals(Color.parseColor("#b71c1c"), dialPixel(widgets.getViewFor(id), 120, 22));
		}
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("currentSkin", 0));
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("currentDigits", 0));
	}

	@Test
	public void overlay2DrawsTheSecondOverTheFirstAtTheFirstsSize() {
		// A 4 x 4 red base under a 6 x 2 blue top. The result stays 4 x 4: row 1 is blue where the
		// top covers it, row 2 is still red, and the top's two extra columns are cut off.
		Bitmap base = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		base.eraseColor(Color.RED);
		Bitmap top = Bitmap.createBitmap(6, 2, Bitmap.Config.ARGB_8888);
		top.eraseColor(Color.BLUE);
		Bitmap merged = AlarmReceiver.overlay2(base, top);
		assertEquals(4, merged.getWidth());
		assertEquals(4, merged.getHeight());
		assertEquals(Color.BLUE, merged.getPixel(3, 1));
		assertEquals(Color.RED, merged.getPixel(3, 2));
	}

	@Test
	public void scaleDownBitmapKeepsTheAspectRatioAtTheHeightInDp() {
		// A 100 x 50 bitmap at a height of 20 dp comes out height * 100 / 50 wide, which is twice
		// the height in pixels.
		Bitmap scaled = AlarmReceiver.scaleDownBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 20, app);
		int height = UIApplication.convertDipToPixels(20, app);
		assertEquals(height, scaled.getHeight());
		assertEquals(2 * height, scaled.getWidth());
	}

	static SharedPreferences unlocks() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void eachAlarmUnlocksOneMoreOfEachAndTellsTheUser() {
		// With no counts stored, one alarm gives 6 of each: the starting five plus one.
		new AlarmReceiver().onReceive(app, new Intent());
		assertEquals(6, unlocks().getInt("numOfUnlockedSkins", 0));
		assertEquals(6, unlocks().getInt("numOfUnlockedHands", 0));
		assertEquals(6, unlocks().getInt("numOfUnlockedDigits", 0));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.notification_main_text), shadowOf(notification).getContentTitle().toString());
		// The content text carries the new counts, and a tap on the notification opens
		// MainActivity.
		assertTrue(shadowOf(notification).getContentText().toString().contains("6"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void atTenNothingRisesAndTheAlarmStops() {
		// Started first so that there is an alarm for the receiver to cancel.
		new AlarmService(app).startAlarm();
		// Skins and hands already at 10 stay there. Digits go from 9 to 10, which puts all three
		// at their totals and stops the alarm.
		unlocks().edit().putInt("numOfUnlockedSkins", 10).putInt("numOfUnlockedHands", 10).putInt("numOfUnlockedDigits", 9).commit();
		new AlarmReceiver().onReceive(app, new Intent());
		assertEquals(10, unlocks().getInt("numOfUnlockedSkins", 0));
		assertEquals(10, unlocks().getInt("numOfUnlockedDigits", 0));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
