/*
 * Runs the app start on Robolectric and captures it as screenshots. It builds MainActivity, then
 * waits for the feed and icons by sleeping and draining the main looper. It then renders, in turn,
 * the main window, any interstitial the start opened, the settings screen and a placed clock
 * widget to PNG files, and prints their visible texts. save and render share one path: measure and
 * lay out at exact pixel sizes, draw into an ARGB bitmap, and write target/screens/<name>.png.
 * printTexts walks the view tree depth-first. NATIVE graphics mode makes drawing produce real
 * pixels, and the qualifiers fix the screen at 360 x 720 dp.
 */
package com.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The app's start on Robolectric, the way Android starts it (not run by default):
 * mvn -B test -Dtest=Start
 * Prints the texts of the main screen and of settings, and saves them, the interstitial if the feed
 * opens one, and a placed clock widget as PNGs under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// let the feed download and the icons load (background threads posting to the main thread)
		for (int i = 0; i < 100 && main.rlLatestAppHolder.getVisibility() != View.VISIBLE && main.errorMessage.isEmpty(); i++) {
			// At most 100 rounds of 100 ms, about 10 s. The loop stops early once the list is
			// visible or an error message is set.
			pause();
		}
		// A fixed 2 s more, for icons that are still posting after the list appears.
		for (int i = 0; i < 20; i++) {
			pause();
		}
		// idleFor moves the main looper's clock ahead by 2 s and runs delayed tasks that come due;
		// plain idle() runs only tasks due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View mainWindow = save(main, "main");
		System.out.println("Main screen:");
		printTexts(mainWindow);
		if (!main.errorMessage.isEmpty()) {
			System.out.println("Latest apps not loaded: " + main.errorMessage);
		}

		// Only the oldest started intent is checked; if another activity was started first, the
		// interstitial is not captured.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null && IntertitialActivity.class.getName().equals(next.getComponent().getClassName())) {
			// The interstitial is built from the recorded intent, so it gets the same extras the
			// app gave it.
			save(Robolectric.buildActivity(IntertitialActivity.class, next).setup().get(), "interstitial");
			System.out.println("Interstitial shown: target/screens/interstitial.png");
		}

		TestSupport.tap(main.findViewById(R.id.btnSetLWP));
		Intent settings = shadowOf(main).getNextStartedActivity();
		// Robolectric records but does not launch started activities, so AboutActivity is built by
		// hand from the intent.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, settings).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("Settings:");
		printTexts(save(about, "settings"));

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int widgetId = widgets.createWidget(ClockyWidgetProvider.class, R.layout.layout_clocky);
		View widget = widgets.getViewFor(widgetId);
		// 200 dp is converted with main's display metrics, so the widget is square at that
		// density.
		int size = UIApplication.convertDipToPixels(200, main);
		render(widget, size, size, "widget");
		System.out.println("Clock widget placed: target/screens/widget.png");
	}

	static void pause() throws InterruptedException {
		// The real sleep lets background threads run; idle then runs whatever they posted to the
		// main thread.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View save(Activity activity, String name) throws Exception {
		// The decor view covers the whole window, including the views the layout sits in.
		View decor = activity.getWindow().getDecorView();
		render(decor, activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels, name);
		return decor;
	}

	static void render(View view, int width, int height, String name) throws Exception {
		// EXACTLY specs force the given size whatever the layout asks. The widget view is not in a
		// window, so it must be measured and laid out by hand before drawing.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so Android ignores the quality argument of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void printTexts(View view) {
		// A view that is not visible skips its whole subtree as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views with empty text are left out of the printout.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
