/*
 * Robolectric tests of the main screen. Each test builds MainActivity through setup, taps a button
 * with TestSupport.tap, and reads either the intent the activity started or the toast it showed.
 * TestSupport.reset runs before every test, so the ad helper singleton and static flags start
 * fresh and HTTP goes to a closed port. Package-manager fallbacks are staged in order: activity
 * checking is turned on, a browser is registered for one exact link, and then that browser is
 * removed. Static flags such as MainActivity.backFromSettings are set directly before lifecycle
 * methods are called by hand.
 */
package com.widget;

import static com.widget.TestSupport.checkActivities;
import static com.widget.TestSupport.idle;
import static com.widget.TestSupport.latestToast;
import static com.widget.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		// Must run before any activity is built, or a singleton or flag left by an earlier test
		// would shape this one.
		TestSupport.reset();
	}

	static MainActivity start() {
		// setup() takes the activity through create, start and resume and attaches its window, so
		// its views can be found and tapped.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static SharedPreferences prefs() {
		// The same preferences file the app writes, opened through the test's application, so
		// values stored by the activity are visible here.
		return RuntimeEnvironment.getApplication().getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void opensOnItsTitleButtonsAndHiddenList() {
		MainActivity main = start();
		assertEquals("ANALOG CLOCK", ((TextView) main.findViewById(R.id.txtAppTitle)).getText().toString());
		assertEquals("WIDGET", ((TextView) main.findViewById(R.id.txtLWPSufix)).getText().toString());
		for (int id : new int[] {R.id.btnSetLWP, R.id.btnMoreLWP, R.id.btnShare, R.id.btnRate}) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		assertNotNull(main.findViewById(R.id.rlAdViewHolder));
		assertEquals(View.GONE, main.rlLatestAppHolder.getVisibility());
	}

	@Test
	public void shareOpensAChooserWithTheStoreLink() {
		MainActivity main = start();
		tap(main.btnShare);
		// getNextStartedActivity takes the oldest recorded intent off the queue, so each later
		// call sees the next one started.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real SEND intent inside EXTRA_INTENT; the store link is read
		// from that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://play.google.com/store/apps/details?id=com.widget", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareWithNothingToHandleItToasts() {
		MainActivity main = start();
		// With checking on, an intent that no activity resolves fails to start, so share reaches
		// its error toast.
		checkActivities(main);
		tap(main.btnShare);
		assertEquals(main.getString(R.string.share_error), latestToast());
	}

	@Test
	public void rateOpensTheStoreAndStoresTheCounter() {
		MainActivity main = start();
		tap(main.btnRate);
		assertEquals(Uri.parse("market://details?id=com.widget"), shadowOf(main).getNextStartedActivity().getData());
		assertEquals(100, prefs().getInt("rateCounter", 0));
	}

	@Test
	public void rateFallsBackToTheWebAndThenToAToast() {
		MainActivity main = start();
		Intent web = withOnlyABrowser(main, "http://play.google.com/store/apps/details?id=com.widget");
		tap(main.btnRate);
		assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
		// Opening through the browser stores the same 100 as the store path does.
		assertEquals(100, prefs().getInt("rateCounter", 0));

		// With the browser gone, neither the store intent nor the web intent resolves.
		withNothing(main, web);
		tap(main.btnRate);
		assertEquals(main.getString(R.string.rating_error), latestToast());
		// When both intents fail, 1 is stored, replacing the 100 left by the first tap.
		assertEquals(1, prefs().getInt("rateCounter", 0));
	}

	/** No store app, and a browser that opens only the given link. */
	static Intent withOnlyABrowser(MainActivity main, String link) {
		checkActivities(main);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// The match is on this exact intent, so a different URL still resolves to nothing.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser());
		return web;
	}

	static void withNothing(MainActivity main, Intent web) {
		// Removal is by package name, which must equal the "com.browser" set in browser().
		shadowOf(main.getPackageManager()).removeResolveInfosForIntent(web, "com.browser");
	}

	static ResolveInfo browser() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.browser";
		info.activityInfo.name = "Browser";
		return info;
	}

	@Test
	public void moreAppsSearchesThePublisherElseTheWebElseToasts() {
		MainActivity main = start();
		// No checking yet, so the market search intent is only recorded, not resolved.
		tap(main.btnMoreLWP);
		assertEquals(Uri.parse("market://search?q=pub:" + main.getString(R.string.moreAppsChannelName)),
				shadowOf(main).getNextStartedActivity().getData());

		Intent web = withOnlyABrowser(main, "http://play.google.com/store/search?q=pub:" + main.getString(R.string.moreAppsChannelName));
		tap(main.btnMoreLWP);
		assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

		withNothing(main, web);
		tap(main.btnMoreLWP);
		assertEquals(main.getString(R.string.gp_error), latestToast());
	}

	@Test
	public void settingsOpensAboutActivity() {
		MainActivity main = start();
		tap(main.btnSetLWP);
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backRunsTheExitInterstitialWhenTheFeedAsksForIt() throws Exception {
		MainActivity main = start();
		// lap is set by work posted back to the main thread. waitUntil gives up after about 10 s,
		// and the next line then fails on null.
		TestSupport.waitUntil(() -> main.lap != null);
		// This overwrites the value the feed gave, to choose the exit branch.
		main.lap.fbInterstitialOnExit = "yes";
		main.onBackPressed();
		// With "yes", back does not finish at once; finishing happens only in a task run later by
		// idle().
		assertFalse(main.isFinishing());
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backWithoutTheFeedsExitFlagIsAPlainBack() throws Exception {
		MainActivity main = start();
		TestSupport.waitUntil(() -> main.lap != null);
		main.lap.fbInterstitialOnExit = "no";
		main.onBackPressed();
		// With "no", finishing happens inside onBackPressed itself, with no idle needed.
		assertTrue(main.isFinishing());
	}

	@Test
	public void returnFromSettingsWithNoWidgetShowsTheNotice() {
		MainActivity main = start();
		// Set directly, as if the user came back from settings; onResume is then called again on
		// the already resumed activity.
		MainActivity.backFromSettings = true;
		main.onResume();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.alert_title_notice), shadowOf(dialog).getTitle().toString());
		// onResume clears the flag, so the notice shows once per return.
		assertFalse(MainActivity.backFromSettings);
	}

	@Test
	public void returnFromSettingsWithAWidgetPlacedShowsNothing() {
		// A widget is placed before start, so the activity finds one installed instance of
		// ClockyWidgetProvider.
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.createWidget(ClockyWidgetProvider.class, R.layout.layout_clocky);
		MainActivity main = start();
		MainActivity.backFromSettings = true;
		main.onResume();
		// Null means no dialog at all was shown in this test.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void firstRunSchedulesTheUnlockAlarmAndStoresItsMarks() {
		start();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The scheduled alarm repeats every day.
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
		// Each default passed here differs from the expected value, so an assert fails if the key
		// was never written.
		assertFalse(prefs().getBoolean("PrviPut", true));
		assertEquals(1, prefs().getInt("currTab", 0));
		assertEquals(4, prefs().getInt("versionCode", 0));

		// The list is emptied so that an alarm from the second start would be seen. The first
		// start's marks are still in prefs, so the second start schedules none.
		shadowOf(alarms).getScheduledAlarms().clear();
		start();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
