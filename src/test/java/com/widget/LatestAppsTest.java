/*
 * Tests the latest-apps list on the main screen, which LatestAppsParser fills from the downloaded
 * feed or, failing that, from a saved copy. It also covers the interstitial the feed can name, and
 * the ping whose answer reloads the feed. Feeds are saved or served locally, and waitUntil covers
 * the loading that finishes after setup returns.
 */
package com.widget;

import static com.widget.TestSupport.checkActivities;
import static com.widget.TestSupport.latestToast;
import static com.widget.TestSupport.saveFeed;
import static com.widget.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import util.InternetHelper;
import util.LatestAppsParser;

/** The latest-apps feed, the custom interstitial it can open, and the ping that reloads it. */
@RunWith(RobolectricTestRunner.class)
public class LatestAppsTest {

	/**
	 * Three entries. The middle one points at this app's own package, com.widget, and the list is
	 * expected to leave it out, so two items show.
	 */
	static final String FEED = "<latestApps fbInterstitialOnStart=\"no\" fbInterstitialOnExit=\"no\">"
			+ "<latestApp appIconLink=\"http://apps.example/one.png\" marketLink=\"market://details?id=com.example.one\">"
			+ "<appTitle en=\"One\" fr=\"Un\"/></latestApp>"
			+ "<latestApp appIconLink=\"http://apps.example/own.png\" marketLink=\"market://details?id=com.widget\">"
			+ "<appTitle en=\"Own\"/></latestApp>"
			+ "<latestApp appIconLink=\"http://apps.example/two.png\" marketLink=\"market://details?id=com.example.two\">"
			+ "<appTitle en=\"Two\" fr=\"\"/></latestApp>"
			+ "</latestApps>";

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	static MainActivity startWithFeed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Loading ends either with the list holder shown or with errorMessage set, so the wait
		// stops on whichever comes first.
		waitUntil(() -> main.rlLatestAppHolder.getVisibility() == View.VISIBLE || !main.errorMessage.isEmpty());
		return main;
	}

	static String title(MainActivity main, int position) {
		ListAdapter adapter = main.latestAppList.getAdapter();
		// Inflates the row for that position fresh, with no recycled view, and reads its title
		// text.
		View item = adapter.getView(position, null, main.latestAppList);
		return ((TextView) item.findViewById(R.id.latestAppTitle)).getText().toString();
	}

	@Test
	public void offlineTheSavedCopyFillsTheListWithoutThisApp() throws Exception {
		saveFeed(FEED);
		MainActivity main = startWithFeed();
		assertEquals(View.VISIBLE, main.rlLatestAppHolder.getVisibility());
		assertEquals(2, main.latestAppList.getAdapter().getCount());
		assertEquals("One", title(main, 0));
		assertEquals("Two", title(main, 1));

		// Position 1 is the third feed entry, because this app's own entry is dropped.
		main.latestAppList.performItemClick(null, 1, 0);
		assertEquals(Uri.parse("market://details?id=com.example.two"), shadowOf(main).getNextStartedActivity().getData());
		checkActivities(main);
		// After checkActivities, opening the store is expected to fail and show the gp_error
		// toast.
		main.latestAppList.performItemClick(null, 0, 0);
		assertEquals(main.getString(R.string.gp_error), latestToast());
	}

	@Test
	@Config(qualifiers = "fr")
	public void titlesFollowThePhonesLanguageElseEnglish() throws Exception {
		saveFeed(FEED);
		MainActivity main = startWithFeed();
		// With French selected, the fr title is used; the third entry's fr title is blank, and the
		// English one is expected in its place.
		assertEquals("Un", title(main, 0));
		assertEquals("Two", title(main, 1));
	}

	@Test
	public void offlineWithNoSavedCopyTheListStaysHidden() throws Exception {
		MainActivity main = startWithFeed();
		// With no download and no saved copy, errorMessage is left at Exception and the list stays
		// hidden.
		assertEquals("Exception", main.errorMessage);
		assertEquals(View.GONE, main.rlLatestAppHolder.getVisibility());
	}

	@Test
	public void aBrokenDownloadNeitherRepeatsEntriesNorSpoilsTheSavedCopy() throws Exception {
		// The saved copy drops the One entry, leaving Own and Two. Once this app's entry is left
		// out, it lists 1, while the whole feed lists 2.
		String older = FEED.replaceFirst("<latestApp appIconLink=\"http://apps.example/one.png\".*?</latestApp>", "");
		saveFeed(older);
		byte[] feed = FEED.getBytes("UTF-8");
		// each parse asks twice (to read the feed, then to save it); "half" breaks off midway
		String[] answers = {"whole", "refused", "whole", "half", "half"};
		// An array, so the handler lambda can advance the request count.
		int[] request = {0};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String answer = answers[request[0]++];
			if (answer.equals("refused")) {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			// Length 0 streams the body chunked, so throwing after half of it ends the response
			// midway.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(feed, 0, answer.equals("whole") ? feed.length : feed.length / 2);
			if (answer.equals("half")) {
				exchange.getResponseBody().flush();
				throw new java.io.IOException("connection lost");
			}
			exchange.close();
		});
		server.start();
		Context app = RuntimeEnvironment.getApplication();
		File saved = new File(app.getFilesDir(), "com.widget/latest_apps.xml");
		try {
			TestSupport.proxyTo(server.getAddress().getPort());
			// Answers go out one per request, in order. Runs 0 and 1 read the whole feed, then
			// meet a refused save and a cut-off save; run 2 meets a cut-off read. In every run the
			// saved file must still equal older.
			for (int run = 0; run < 3; run++) {
				LatestAppsParser parser = new LatestAppsParser(app, 1, null);
				parser.parseXML(app);
				// the server's list while its feed was read whole, else the saved copy's alone
				assertEquals(run < 2 ? 2 : 1, parser.sizeOfLists);
				assertEquals(older, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
			}
		} finally {
			// Stopped in finally, so a failed assertion doesn't leave the port bound.
			server.stop(0);
		}
	}

	@Test
	public void aFeedWithAnInterstitialOpensIt() throws Exception {
		saveFeed(new String(Files.readAllBytes(Paths.get("stubs/feed/content/LiveWallpapersAndBackgrounds/latest_apps.xml")), "UTF-8"));
		File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.widget/interstitial");
		cache.mkdirs();
		// A 300 x 300 PNG is written into the interstitial folder before the main screen starts;
		// the width check below expects it scaled.
		try (FileOutputStream out = new FileOutputStream(new File(cache, "interstitial_stopwatch.png"))) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MainActivity main = startWithFeed();
		assertEquals(3, main.latestAppList.getAdapter().getCount());
		// The interstitial is expected to be the next activity the main screen starts.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IntertitialActivity.class.getName(), next.getComponent().getClassName());
		// scaled to the screen's width less a 10 dp margin on a small phone
		assertEquals(320 - 10, LatestAppsParser.interstitialBitmap.getWidth());
		assertEquals("com.example.stopwatch", RuntimeEnvironment.getApplication()
				.getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString("interstitialAdPackageName", ""));
	}

	@Test
	public void theInterstitialOpensTheAdvertisedAppAndCloses() {
		// Set before the activity is built, because onCreate puts this bitmap into its image view.
		LatestAppsParser.interstitialBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		RuntimeEnvironment.getApplication().getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putString("interstitialAdPackageName", "com.example.stopwatch").commit();
		IntertitialActivity ad = Robolectric.buildActivity(IntertitialActivity.class).setup().get();
		ad.findViewById(R.id.interstitialImage).performClick();
		assertEquals(Uri.parse("market://details?id=com.example.stopwatch"), shadowOf(ad).getNextStartedActivity().getData());
		checkActivities(ad);
		ad.findViewById(R.id.interstitialImage).performClick();
		assertEquals(ad.getString(R.string.gp_error), latestToast());
		ad.findViewById(R.id.btnClose).performClick();
		assertTrue(ad.isFinishing());

		IntertitialActivity second = Robolectric.buildActivity(IntertitialActivity.class).setup().get();
		// LocalBroadcastManager delivers through the main looper, so the receiver finishes the
		// activity only after TestSupport.idle.
		LocalBroadcastManager.getInstance(second).sendBroadcast(new Intent("finish_interstitial_activity"));
		TestSupport.idle();
		assertTrue(second.isFinishing());
	}

	@Test
	public void aPingThatFailsDoesNothingAndOneThatAnswersReloadsTheFeed() throws Exception {
		MainActivity main = startWithFeed();
		LatestAppsParser first = main.lap;
		InternetHelper.PingGoogleTask ping = new InternetHelper.PingGoogleTask(main.listener);
		ping.execute();
		waitUntil(() -> ping.getStatus() == android.os.AsyncTask.Status.FINISHED);
		// With no server behind it, the first ping is expected to fail and leave the same parser
		// instance in place.
		assertSame(first, main.lap);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A 204 with no body is enough: any HTTP status counts as an answer, and the listener
			// then builds a new parser.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			TestSupport.proxyTo(server.getAddress().getPort());
			new InternetHelper.PingGoogleTask(main.listener).execute();
			waitUntil(() -> main.lap != first);
			assertNotSame(first, main.lap);
		} finally {
			server.stop(0);
		}
	}
}
