/*
 * Shared helpers for the Robolectric tests. reset clears static app state and sets the JVM HTTP
 * proxy to a port nothing listens on, so requests through java.net fail with no network. saveFeed
 * writes a feed file for the parser. waitUntil and idle drain the paused main looper, tap sends a
 * touch pair, and checkActivities and latestToast let tests see failed starts and their toasts.
 */
package com.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.AdHelper;
import util.LatestAppsParser;

/** Shared steps of the tests: a fresh app state, no way out to the network, and user input. */
public class TestSupport {

	/** Clears the app's static state that outlives a test, and points HTTP at a closed local port. */
	public static void reset() throws Exception {
		// The private static singleton is nulled by reflection, so the next getInstance builds a
		// helper for the new activity.
		Field instance = AdHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		MainActivity.backFromSettings = false;
		// All three widget selections go back to 1 together.
		ClockyWidgetProvider.curSkin = ClockyWidgetProvider.curHands = ClockyWidgetProvider.curDigits = 1;
		LatestAppsParser.interstitialBitmap = null;
		com.facebook.ads.AdView.fillForTest = false;
		com.google.android.gms.ads.AdView.fillForTest = false;
		// Setting the proxy last means every test that calls reset starts with no reachable HTTP.
		proxyTo(closedPort());
	}

	public static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static int closedPort() throws Exception {
		// Port 0 lets the OS pick a free port. Closing the socket at once leaves that port with no
		// listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Saves a feed where the parser keeps its copy of the last download. */
	public static void saveFeed(String xml) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.widget");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "latest_apps.xml"))) {
			out.write(xml.getBytes("UTF-8"));
		}
	}

	/** Lets background work post back, until the condition holds or 10 s pass. */
	public static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms. On timeout it returns silently, so the caller must check the
		// condition itself.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(View view) {
		// A DOWN and an UP at the same point make the view's own touch handling treat them as a
		// click.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Makes a started activity that nothing on the device handles fail, as on a phone. */
	public static void checkActivities(Activity activity) {
		shadowOf(activity.getApplication()).checkActivities(true);
	}

	public static String latestToast() {
		// Null when no toast has been shown in this test.
		return ShadowToast.getTextOfLatestToast();
	}
}
