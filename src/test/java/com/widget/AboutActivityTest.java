/*
 * Drives the settings screen, AboutActivity, under Robolectric. It covers the five tabs and their
 * arrow buttons, the alarm tab's hand-off to the clock app, and the locks on choices not yet
 * unlocked. It also checks how picking a skin, hands or digits redraws the dial and reaches the
 * widget, plus the how-to-use tab and closing. Each test opens a fresh activity on the tab stored
 * as currTab.
 */
package com.widget;

import static com.widget.TestSupport.checkActivities;
import static com.widget.TestSupport.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics give bitmaps real pixels, which the dial color checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutActivityTest {

	@Before
	public void setUp() throws Exception {
		// The state read here includes stored preferences and static fields such as
		// ClockyWidgetProvider.curSkin and MainActivity.backFromSettings, which outlive any one
		// activity.
		TestSupport.reset();
	}

	/**
	 * These named preferences hold currTab and the unlock counts; the current choices live in the
	 * default preferences instead.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The tab is stored before the activity is built so that it opens on that tab. setup runs the
	 * activity through create, start and resume.
	 */
	static AboutActivity openOnTab(int tab) {
		prefs().edit().putInt("currTab", tab).commit();
		return Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	static ViewPager pager(AboutActivity about) {
		return (ViewPager) about.findViewById(R.id.pager);
	}

	@Test
	public void restoresTheLastTabStoresEachChangeAndArrowsMove() {
		AboutActivity about = openOnTab(3);
		ViewPager pager = pager(about);
		assertEquals(3, pager.getCurrentItem());
		String[] titles = {"ALARM", "SKINS", "HANDS", "DIGITS", "HOW TO USE"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		}
		// From DIGITS (3), the left arrow moves to HANDS (2) and stores 2; the right arrow on the
		// hands tab then moves back to 3.
		about.findViewById(R.id.digitsLeftBtn).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, prefs().getInt("currTab", 0));
		about.findViewById(R.id.handsRightBtn).performClick();
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void theAlarmButtonAsksTheClockAppElseToasts() {
		AboutActivity about = openOnTab(0);
		TimePicker picker = (TimePicker) about.findViewById(R.id.alarmTimePicker);
		assertTrue(picker.is24HourView());
		picker.setCurrentHour(21);
		picker.setCurrentMinute(45);
		((EditText) about.findViewById(R.id.alarmEditText)).setText("Dentist");
		about.findViewById(R.id.alarmBtn).performClick();
		Intent alarm = shadowOf(about).getNextStartedActivity();
		assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
		assertEquals(21, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, 0));
		assertEquals(45, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, 0));
		assertEquals("Dentist", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));

		// After checkActivities, the same click is expected to end in the set_alarm_error_string
		// toast instead of a started activity.
		checkActivities(about);
		about.findViewById(R.id.alarmBtn).performClick();
		assertEquals(about.getString(R.string.set_alarm_error_string), latestToast());
	}

	/** The lock views in a tab. */
	static int count(View view) {
		// Counts depth-first with the view itself included, so nested layouts are searched whole.
		int n = view.getId() == R.id.katanacView ? 1 : 0;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				n += count(((android.view.ViewGroup) view).getChildAt(i));
			}
		}
		return n;
	}

	@Test
	public void onlyTheUnlockedChoicesCanBePickedAndTheCountIsCappedAtTen() {
		AboutActivity about = openOnTab(2);
		// With nothing stored, each tab has five of ten choices unlocked. That gives five locks
		// per tab, and no hands6 view in the hierarchy at all.
		assertEquals(5, count(about.findViewById(R.id.tab2)));
		assertEquals(5, count(about.findViewById(R.id.tab3)));
		assertEquals(5, count(about.findViewById(R.id.tab4)));
		assertNotNull(about.findViewById(R.id.hands5));
		assertNull(about.findViewById(R.id.hands6));

		// Twelve skins are capped at ten, which leaves no skin locks; seven hands leave three
		// hands locks.
		prefs().edit().putInt("numOfUnlockedSkins", 12).putInt("numOfUnlockedHands", 7).commit();
		about = openOnTab(2);
		assertEquals(0, count(about.findViewById(R.id.tab2)));
		assertEquals(3, count(about.findViewById(R.id.tab3)));
		// The last skin accepts clicks once unlocked.
		assertTrue(about.findViewById(R.id.skin10).hasOnClickListeners());
	}

	@Test
	public void aChoiceRedrawsTheDialReachesTheWidgetAndIsHighlighted() {
		AboutActivity about = openOnTab(2);
		// Clicks on three tabs set the static choices on ClockyWidgetProvider directly. The pixels
		// then show skin 3 under digits 4 in the merged dial.
		about.findViewById(R.id.skin3).performClick();
		about.findViewById(R.id.digits4).performClick();
		about.findViewById(R.id.hands2).performClick();
		assertEquals(3, ClockyWidgetProvider.curSkin);
		assertEquals(4, ClockyWidgetProvider.curDigits);
		assertEquals(2, ClockyWidgetProvider.curHands);
		// the skin's disc in the middle, the digits' ring around it
		assertEquals(Color.parseColor("#e53935"), AboutActivity.mergedDialBitmap.getPixel(120, 120));
		assertEquals(Color.parseColor("#0d47a1"), AboutActivity.mergedDialBitmap.getPixel(120, 22));
		int selected = about.getResources().getColor(R.color.selected_skin_color);
		// Only the chosen item gets selected_skin_color; the others keep color 0, which is fully
		// transparent.
		assertEquals(selected, ((ColorDrawable) about.findViewById(R.id.skin3).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) about.findViewById(R.id.skin1).getBackground()).getColor());
		assertEquals(selected, ((ColorDrawable) about.findViewById(R.id.hands2).getBackground()).getColor());
		// The choices land in the default preferences, where ClockyWidgetProvider.onUpdate reads
		// them.
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(about);
		assertEquals(3, stored.getInt("currentSkin", 0));
		assertEquals(2, stored.getInt("currentHands", 0));
		assertEquals(4, stored.getInt("currentDigits", 0));
	}

	@Test
	public void comingBackToSettingsHighlightsTheStoredChoices() {
		prefs().edit().putInt("currTab", 2).commit();
		ActivityController<AboutActivity> settings = Robolectric.buildActivity(AboutActivity.class).setup();
		// Stored after the activity is up, so only the pause and resume that follow can make the
		// highlights match 2, 4 and 3.
		PreferenceManager.getDefaultSharedPreferences(settings.get()).edit()
				.putInt("currentSkin", 2).putInt("currentHands", 4).putInt("currentDigits", 3).commit();
		settings.pause().resume();
		int selected = settings.get().getResources().getColor(R.color.selected_skin_color);
		assertEquals(selected, ((ColorDrawable) settings.get().findViewById(R.id.skin2).getBackground()).getColor());
		assertEquals(selected, ((ColorDrawable) settings.get().findViewById(R.id.hands4).getBackground()).getColor());
		assertEquals(selected, ((ColorDrawable) settings.get().findViewById(R.id.digits3).getBackground()).getColor());
	}

	@Test
	public void howToUseShowsTheTutorialSizedToTheScreen() {
		AboutActivity about = openOnTab(4);
		assertEquals(about.getString(R.string.widget_tutorial_part1), ((TextView) about.findViewById(R.id.txtTutorial1)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.txtTutorial2)).getText().toString().contains(about.getString(R.string.app_name)));
		// The third text is parts 4 and 5 joined with nothing between them.
		assertEquals(about.getString(R.string.widget_tutorial_part4) + about.getString(R.string.widget_tutorial_part5),
				((TextView) about.findViewById(R.id.txtTutorial3)).getText().toString());
		ImageView image = (ImageView) about.findViewById(R.id.imgTutorial);
		int width = about.getResources().getDisplayMetrics().widthPixels;
		// The tutorial image is sized to the display width less 10 pixels.
		assertEquals(width - 10, image.getLayoutParams().width);
		assertNotNull(image.getDrawable());
	}

	@Test
	public void saveAndBackCloseSettingsAndTellTheMainScreen() {
		AboutActivity about = openOnTab(1);
		about.findViewById(R.id.setAllBtn).performClick();
		assertTrue(about.isFinishing());
		assertTrue(MainActivity.backFromSettings);

		// Cleared between the two cases, so the back press must set the flag on its own.
		MainActivity.backFromSettings = false;
		about = openOnTab(1);
		about.onBackPressed();
		assertTrue(about.isFinishing());
		assertTrue(MainActivity.backFromSettings);
	}
}
