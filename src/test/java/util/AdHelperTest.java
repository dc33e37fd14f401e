/*
 * Tests AdHelper's order of banner and interstitial fallbacks. The ad views in this build post
 * their load result to the main looper, and they succeed only when fillForTest is set, so each
 * step is followed by idle() before checking the holder. setUp adds a reset of
 * AdHelper.isInterstitialDisplayed to TestSupport.reset. The tests then read the banner holder's
 * children, the interstitial flag, or the latest toast.
 */
package util;

import static com.widget.TestSupport.idle;
import static com.widget.TestSupport.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.widget.MainActivity;
import com.widget.R;
import com.widget.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AdHelper's rules for banners and interstitials, on the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

	MainActivity main;
	RelativeLayout holder;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// TestSupport.reset leaves this static flag alone, so it is cleared here.
		AdHelper.isInterstitialDisplayed = false;
	}

	void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The layout that AdHelper fills with whichever banner loads.
		holder = (RelativeLayout) main.findViewById(R.id.rlAdViewHolder);
	}

	@Test
	public void facebookBannerFirstFallsBackToAdMob() {
		// Only AdMob fills. Facebook keeps its false default, so it fails first and the helper
		// moves on to AdMob.
		com.google.android.gms.ads.AdView.fillForTest = true;
		startMain();
		// Startup's load results are queued on the main looper; idle delivers the Facebook failure
		// and then the AdMob load.
		idle();
		assertEquals(1, holder.getChildCount());
		assertTrue(holder.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
	}

	void adMobBannerFirst(boolean facebookFills) {
		// The ad view reads fillForTest when loadAd is called, not when the result runs, so it
		// must be set before the helper starts loading.
		com.facebook.ads.AdView.fillForTest = facebookFills;
		// Clears the banner startup put here, so the count reflects only this call.
		holder.removeAllViews();
		AdHelper.getInstance(main).adMobFollowedByFbBaner(new com.facebook.ads.AdView(main, "f", com.facebook.ads.AdSize.BANNER_HEIGHT_50),
				new com.google.android.gms.ads.AdView(main), holder);
		idle();
	}

	@Test
	public void adMobBannerFirstFallsBackToFacebookAndEmptiesWhenBothFail() {
		startMain();
		adMobBannerFirst(true);
		assertEquals(1, holder.getChildCount());
		assertTrue(holder.getChildAt(0) instanceof com.facebook.ads.AdView);
		// a failed refresh keeps the Facebook banner shown
		com.facebook.ads.AdView.fillForTest = false;
		((com.facebook.ads.AdView) holder.getChildAt(0)).loadAd();
		// Facebook's listener now gets NO_FILL, but the shown banner is kept.
		idle();
		assertTrue(holder.getChildAt(0) instanceof com.facebook.ads.AdView);

		// AdMob loads on its refresh before Facebook's first load fails: AdMob stays
		holder.removeAllViews();
		com.google.android.gms.ads.AdView adMob = new com.google.android.gms.ads.AdView(main);
		AdHelper.getInstance(main).adMobFollowedByFbBaner(new com.facebook.ads.AdView(main, "f", com.facebook.ads.AdSize.BANNER_HEIGHT_50), adMob, holder);
		// Set after the helper's call, so its AdMob load already captured false. The queue then
		// runs the helper's AdMob failure, this AdMob success, and the Facebook failure queued
		// after the first, so AdMob shows before Facebook fails.
		com.google.android.gms.ads.AdView.fillForTest = true;
		adMob.loadAd(new AdRequest.Builder().build());
		idle();
		assertSame(adMob, holder.getChildAt(0));

		com.google.android.gms.ads.AdView.fillForTest = false;
		adMobBannerFirst(false);
		// Both networks fail, so the holder ends empty.
		assertEquals(0, holder.getChildCount());
	}

	@Test
	public void anActionFiresOnEveryActionFireThCallAndZeroTurnsItOff() {
		startMain();
		AdHelper helper = AdHelper.getInstance(main);
		// The pattern is a fire on every third call for this action: calls 3 and 6 show.
		boolean[] expected = {false, false, true, false, false, true};
		for (boolean fires : expected) {
			assertEquals(fires, helper.showInterstitalForActionName("onOptionSelectedOrTabScrolled"));
		}
		// the shown ad keeps the stickee away through calls that don't fire, until it closes
		assertTrue(AdHelper.isInterstitialDisplayed);
		// Call 7 does not fire, and the flag stays set from call 6.
		assertFalse(helper.showInterstitalForActionName("onOptionSelectedOrTabScrolled"));
		assertTrue(AdHelper.isInterstitialDisplayed);
		// idle runs the tasks queued since the show, and the flag clears.
		idle();
		assertFalse(AdHelper.isInterstitialDisplayed);
		// An inner class, so it is built on the helper instance. A last argument of 0 means it
		// never shows, even on repeated calls.
		AdHelper.MyInterstitial off = helper.new MyInterstitial("off", "f", "a", 0);
		assertFalse(off.showInterstitial());
		assertFalse(off.showInterstitial());
	}

	@Test
	public void anUnknownActionToasts() {
		startMain();
		assertFalse(AdHelper.getInstance(main).showInterstitalForActionName("noSuchAction"));
		// The exact toast text from the helper is compared.
		assertEquals("Akcija ne postoji!", latestToast());
	}

	/** A screen whose action arrays are of unequal length. */
	public static class BrokenActionsActivity extends Activity {
		/**
		 * Cached, so every getResources call returns the same wrapped instance.
		 */
		Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources real = super.getResources();
				// The wrapper reuses the real assets, metrics and configuration, so every other
				// lookup behaves as usual.
				resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public String[] getStringArray(int id) {
						// Only actionFire is replaced, with one element, making it shorter than
						// the other action arrays.
						return id == R.array.actionFire ? new String[] {"1"} : super.getStringArray(id);
					}
				};
			}
			return resources;
		}
	}

	@Test
	public void actionArraysOfUnequalLengthToastAndGiveNoActions() {
		Activity broken = Robolectric.buildActivity(BrokenActionsActivity.class).setup().get();
		AdHelper helper = AdHelper.getInstance(broken);
		// onResume reads the action arrays. The length mismatch gives the toast below and leaves
		// actionsAd empty.
		helper.onResume();
		assertEquals("Podesavanja za akcije nisu ispravna!", latestToast());
		assertTrue(helper.actionsAd.isEmpty());
	}

	@Test
	public void theStartInterstitialFallsBackToMobileCore() {
		startMain();
		AdHelper.getInstance(main).showAppStartInterstitial();
		// runOneTask runs only the first queued task, so the flag is seen while the interstitial
		// is up; idle then runs the rest, which clear it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(AdHelper.isInterstitialDisplayed);
		idle();
		assertFalse(AdHelper.isInterstitialDisplayed);
	}

	@Test
	public void theStickeeIsShownWithoutTheSwitchedOffToasts() {
		startMain();
		AdHelper.getInstance(main).showStickee(main);
		// 11 s of main looper time lets the stickee's delayed tasks run; no toast appears at any
		// point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(latestToast());
	}
}
