/*
 * Hosts the widget's settings as five swipeable pages (alarm, skin, hands, digits, tutorial),
 * built on demand by SectionsPagerAdapter. Picking a skin, hands or digits entry writes a 1-based
 * index into ClockyWidgetProvider's static fields, calls ClockyWidgetProvider.updateMyWidgets, and
 * for skins and digits rebuilds the static mergedDialBitmap preview. onCreate stores the screen
 * size in static fields that every page's onCreateView reads, so the size must be set before any
 * page view is built. The open tab is kept in the "currTab" preference and restored on the next
 * launch. AdHelper interstitials are requested on entry, on tab changes, on each selection and on
 * save.
 */
package com.widget;

import static com.widget.SkinsListClass.digitsDrawablesList;
import static com.widget.SkinsListClass.digitsList;
import static com.widget.SkinsListClass.handsList;
import static com.widget.SkinsListClass.skinsDrawablesList;
import static com.widget.SkinsListClass.skinsList;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import util.AdHelper;
import util.ScalingHelper;

/** 
 * Settings activity of the widget. Shows the alarm, skin, hands, digits
 * and tutorial sections in a ViewPager.
 */
public class AboutActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Filled in by HowToUseSectionFragment.onCreateView from the resources' display metrics.
	 */
	static DisplayMetrics aboutMetrics;
	AppWidgetManager mAppWidgetManager;
	AppWidgetHost mAppWidgetHost;

	// The {@link android.support.v4.view.PagerAdapter} that will provide
	// fragments representing each of the sections.
	SectionsPagerAdapter mSectionsPagerAdapter;

	// The {@link ViewPager} that will display the sections.
	ViewPager mViewPager;

	/**
	 * Named preference file holding "currTab" and the three unlocked counts.
	 */
	SharedPreferences prefs;
	Editor editor;

	public boolean prviPut;
	/**
	 * Pixel size of the default display, written at the end of onCreate and read by the pages to
	 * size their arrows and content panels.
	 */
	static int screenHeight;
	static int screenWidth;

	/*
	 * skins - unlocked
	 */ 
	public static final int TOTAL_NUM_OF_SKINS = 10;
	/**
	 * Each START_UNLOCKED value is the unlocked count used when its preference is absent; a stored
	 * count larger than the matching list is clamped down to the list length.
	 */
	public static final int START_UNLOCKED_SKINS = 5;
	public static final int TOTAL_NUM_OF_HANDS = 10;
	public static final int START_UNLOCKED_HANDS = 5;
	public static final int TOTAL_NUM_OF_DIGITS = 10;
	public static final int START_UNLOCKED_DIGITS = 5;
	
	// preview of the dial with the chosen skin and digits
	public static Bitmap mergedDialBitmap = Bitmap.createBitmap(415, 415, Bitmap.Config.ARGB_8888);

	static boolean fbInterstitialAlreadyLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about_fragments);
		// Every page reads this same named file, so a counter saved here is seen by the fragments
		// on their next onCreateView.
		prefs = getSharedPreferences(UIApplication.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		editor = prefs.edit();

		// Add Ads banner:
		AdHelper.getInstance(this).addBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));
		// The action name decides which interstitial rule AdHelper applies.
		AdHelper.getInstance(this).showInterstitalForActionName("onEnterSettings");
		
		// Create the adapter that will return a fragment for each of the
		// sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		PagerTabStrip tabs = (PagerTabStrip) findViewById(R.id.pager_title_strip);
		tabs.setTabIndicatorColor(getResources()
				.getColor(R.color.tab_indicator_color));
		// COMPLEX_UNIT_PT sizes the titles in points, so they keep the same physical size at any
		// screen density.
		tabs.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		// Titles of the tabs beside the current one are drawn at half opacity.
		tabs.setNonPrimaryAlpha(0.5f);

		// The saved tab is restored before the page listener is attached, so restoring neither
		// rewrites "currTab" nor counts as a tab change for ads.
		int currTab = prefs.getInt("currTab", 0);
		mViewPager.setCurrentItem(currTab);

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A fresh editor is taken on every page change, and the index is saved so the next
				// onCreate opens the same page.
				editor = prefs.edit();
				editor.putInt("currTab", position);
				editor.commit();
				editor.apply();
				
				// update interstitial banners shown
				AboutActivity.settingsTapped(AboutActivity.this);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The activity's onClick handles this button.
		findViewById(R.id.setAllBtn).setOnClickListener(this);

		// The fragments read the screen size only when their views are built, which happens after
		// onCreate has run; if these values were set later, the fragments would use zero or stale
		// sizes.
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
	}


	

	/**
	 * Static so that the page fragments can call it with their host activity. Tab changes and
	 * selections in the skin, hands and digits lists all use the same action name.
	 */
	public static void settingsTapped(Activity activity){
		AdHelper.getInstance(activity).showInterstitalForActionName("onOptionSelectedOrTabScrolled");
	}
	
	/**
	 * Static flag cleared in onResume and set in onStop, so it reflects whether any instance of
	 * this activity was last stopped.
	 */
	static boolean activityStopped=false;
	@Override
	protected void onResume() {
		activityStopped=false;
		AdHelper.getInstance(this).onResume();
		
		// find selected skin theme and update it's background:
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AboutActivity.this);
		// The local prefs here is the app's default SharedPreferences and hides the field. Indices
		// are 1-based, and the default 1 selects the first entry.
		ClockyWidgetProvider.curSkin = prefs.getInt("currentSkin", 1);
		ClockyWidgetProvider.curHands = prefs.getInt("currentHands", 1);
		ClockyWidgetProvider.curDigits = prefs.getInt("currentDigits", 1);
		
		// FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for a
		// position. After the activity is recreated these references can therefore still be null,
		// which is why each one is checked before its highlight is refreshed.
		SkinListSectionFragment sk = (SkinListSectionFragment) mSectionsPagerAdapter.skinListFragment;
		if (sk!=null) {
			sk.UpdateSelectedSkinList();
		}
		HandsListSectionFragment hk = (HandsListSectionFragment) mSectionsPagerAdapter.handsListFragment;
		if (hk!=null) {
			hk.UpdateSelectedHandsList();
		}
		DigitsListSectionFragment dk = (DigitsListSectionFragment) mSectionsPagerAdapter.digitsListFragment;
		if (dk!=null) {
			dk.UpdateSelectedDigitsList();
		}
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		// Save requests the save interstitial, then closes the settings.
		if (v.getId() == R.id.setAllBtn) {
			AdHelper.getInstance(this).showInterstitalForActionName("onSaveChangesClicked");
			// Lets MainActivity tell that it is resuming from the settings.
			MainActivity.backFromSettings=true;
			this.finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		AdHelper.getInstance(this).onStop();
		activityStopped=true;
	}

	@Override
	public void onBackPressed() {
		// Back leaves the same way as the save button, setting the same flag, but requests no
		// interstitial.
		MainActivity.backFromSettings=true;
		this.finish();
	}
	
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		// The pages made by getItem(), kept for onResume: the pager adds them all under its own id.
		Fragment skinListFragment;
		Fragment handsListFragment;
		Fragment digitsListFragment;
		Fragment howToUseFragment;
		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds the page for a position. The section number stored in args is 1-based, so
			// position 2 becomes section 3. Only the alarm page is not kept in a field.
			Fragment fragment=null;
			Bundle args = new Bundle();
			if (position == 0) {
				fragment = new AlarmSectionFragment();

				args.putInt(AlarmSectionFragment.ARG_SECTION_NUMBER,
						position + 1);
				fragment.setArguments(args);

			} else if (position == 1) {
				fragment = new SkinListSectionFragment();
				args.putInt(AlarmSectionFragment.ARG_SECTION_NUMBER,
						position + 1);
				fragment.setArguments(args);
				skinListFragment = fragment;
			} else if (position == 2) {
				fragment = new HandsListSectionFragment();
				args.putInt(AlarmSectionFragment.ARG_SECTION_NUMBER,
						position + 1);
				fragment.setArguments(args);
				handsListFragment = fragment;
			} else if (position == 3) {
				fragment = new DigitsListSectionFragment();
				args.putInt(AlarmSectionFragment.ARG_SECTION_NUMBER,
						position + 1);
				fragment.setArguments(args);
				digitsListFragment = fragment;
			} else if (position == 4) {
				fragment = new HowToUseSectionFragment();
				args.putInt(AlarmSectionFragment.ARG_SECTION_NUMBER,
						position + 1);
				fragment.setArguments(args);
				howToUseFragment = fragment;
			}
			// Stays null only for positions outside 0 to 4, which getCount rules out.
			return fragment;
		}
		/**
		 * Must match the branches in getItem and getPageTitle; a larger count would let the pager
		 * ask for a page that getItem returns as null.
		 */
		@Override
		public int getCount() {
			// Show 5 total pages.
			return 5;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased using the device's default locale; positions without a case
			// get a null title.
			Locale l = Locale.getDefault();
			String s=null;
			switch (position) {
			case 0:
				s = getString(R.string.title_section1).toUpperCase(l);
				break;
			case 1:
				s = getString(R.string.title_section2).toUpperCase(l);
				break;
			case 2:
				s = getString(R.string.title_section3).toUpperCase(l);
				break;
			case 3:
				s = getString(R.string.title_section4).toUpperCase(l);
				break;
			case 4:
				s = getString(R.string.title_section5).toUpperCase(l);
				break;

			}
			return s;
		}
	}

	/**
	 * Fragment that sets an alarm.
	 */
	public static class AlarmSectionFragment extends Fragment implements
			View.OnClickListener {

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";


		/**
		 * Holds the alarm label. It is first read when the view is built and read again on each
		 * click, because the user can edit the text in between.
		 */
		String alarmMsg;

		TimePicker tp;

		/**
		 * Fragments need a public no-argument constructor so the framework can recreate them.
		 */
		public AlarmSectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_alarm,
					container, false);

			View strelicaDesna = rootView.findViewById(R.id.alarmRightBtn);

			strelicaDesna.measure(0, 0);
			// The right arrow gets one sixth of the screen width at full height, pinned to the
			// right edge; on a 720 px wide screen that is 120 px.
			RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
					screenWidth / 6, screenHeight);
			arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			strelicaDesna.setLayoutParams(arrowParams);

			// get alarm info:
			EditText et = (EditText) rootView.findViewById(R.id.alarmEditText);
			alarmMsg = et.getText().toString();

			tp = (TimePicker) rootView.findViewById(R.id.alarmTimePicker);
			// 24-hour mode, with the hour preset to the current hour of day; the minute keeps the
			// picker's own default.
			tp.setIs24HourView(true);
			Calendar rightNow = Calendar.getInstance();

			tp.setCurrentHour(rightNow.get(Calendar.HOUR_OF_DAY));
			rootView.findViewById(R.id.alarmBtn).setOnClickListener(this);
			rootView.findViewById(R.id.alarmRightBtn).setOnClickListener(this);
			return rootView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alarmBtn:
				// The label is read again from the live view at click time, so edits made since
				// onCreateView are included.
				alarmMsg = ((EditText) getView().findViewById(R.id.alarmEditText)).getText().toString();
				SetAlarm(tp.getCurrentHour(), tp.getCurrentMinute());
				// The widgets are refreshed even when SetAlarm failed and showed its error toast.
				ClockyWidgetProvider.updateMyWidgets(getActivity());

				break;
			case R.id.alarmRightBtn:

				ViewPager mViewPager = ((ViewPager) getActivity()
						.findViewById(R.id.pager));
				// The arrow moves the pager to the skin page with a smooth scroll.
				mViewPager.setCurrentItem(1, true);
				break;
			}
		}

		/*
		 * Set new alarm with passed alarm hour/minute and with given alarm
		 * message.
		 */
		private void SetAlarm(int hour, int minutes) {
			try {

				// Hands the alarm to whichever app handles ACTION_SET_ALARM.
				Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
				i.putExtra(AlarmClock.EXTRA_MESSAGE, alarmMsg);
				i.putExtra(AlarmClock.EXTRA_HOUR, hour);
				i.putExtra(AlarmClock.EXTRA_MINUTES, minutes);
				// With EXTRA_SKIP_UI false, the handling app may show its own alarm screen instead
				// of saving silently.
				i.putExtra(AlarmClock.EXTRA_SKIP_UI, false);
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(getActivity(),
						getString(R.string.set_alarm_error_string),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Fragment for choosing the clock skin; locked skins show a lock view.
	 */
	public static class SkinListSectionFragment extends Fragment implements
			View.OnClickListener {

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";
		public static AnalogClock currClock;
		/**
		 * Count of selectable skins, always between the stored value and skinsList.length after
		 * clamping.
		 */
		int numOfUnlockedSkins;
		View rootView;

		public SkinListSectionFragment() {
		}

		SharedPreferences prefs;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_skin_list, container,
					false);
			View tabView = rootView.findViewById(R.id.tab2);

			View strelicaLeva = rootView.findViewById(R.id.skinLeftBtn);

			strelicaLeva.measure(0, 0);
			// Only screens wider than 615 px get a narrowed panel: three fifths of the width,
			// centered; 1080 px gives 648 px.
			if (screenWidth > 615) {
				RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(
						screenWidth * 3 / 5, screenHeight);
				tabParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				tabView.setLayoutParams(tabParams);
			}

			prefs = getActivity().getSharedPreferences(
					UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			numOfUnlockedSkins = prefs.getInt("numOfUnlockedSkins",
					START_UNLOCKED_SKINS);
			// Clamping keeps the loops below from indexing beyond skinsList when the stored count
			// is too large.
			if (numOfUnlockedSkins > skinsList.length) {
				numOfUnlockedSkins = skinsList.length;
			}
			// Entries below the unlocked count get this fragment as click listener. Each entry at
			// or above it is swapped for an inflated layout_katanac_view at the same child index,
			// so the grid keeps its order and the replacement has no listener.
			for (int i = 0; i < skinsList.length; i++) {
				if (i < numOfUnlockedSkins) {
					rootView.findViewById(skinsList[i]).setOnClickListener(this);
				} else {
					// replace the locked skin with a lock view
					View childView = rootView.findViewById(skinsList[i]);
					ViewGroup parent = (ViewGroup) childView.getParent();
					int index = parent.indexOfChild(childView);
					parent.removeView(childView);
					childView =  inflater.inflate(R.layout.layout_katanac_view,
							parent,false);
					parent.addView(childView, index);
				}
			}
			rootView.findViewById(R.id.skinLeftBtn).setOnClickListener(this);
			rootView.findViewById(R.id.skinRightBtn).setOnClickListener(this);
			
			return rootView;
		}

		@Override
		public void onClick(View v) {
			// The arrows move one page left (alarm) or right (hands); any other view that reaches
			// this handler is a skin entry.
			if (v.getId() == R.id.skinLeftBtn) {
				ViewPager mViewPager = ((ViewPager) getActivity()
						.findViewById(R.id.pager));
				mViewPager.setCurrentItem(0, true);
			} else if (v.getId() == R.id.skinRightBtn) {
				ViewPager mViewPager = ((ViewPager) getActivity()
						.findViewById(R.id.pager));
				mViewPager.setCurrentItem(2, true);
			} else {
				
				// Only unlocked entries are matched, so the index chosen can never point at a
				// replaced entry.
				for (int i = 0; i < numOfUnlockedSkins; i++) {
					if (skinsList[i] == v.getId()) {
						// The index is stored 1-based: the third entry gives curSkin 3.
						ClockyWidgetProvider.curSkin = i + 1;
						
						// Update preview dial when skin choice happens:
						Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), skinsDrawablesList[i]);
						// The preview pairs the new skin with the digits already chosen, hence
						// curDigits - 1.
						Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), digitsDrawablesList[ClockyWidgetProvider.curDigits - 1]);
					
						mergedDialBitmap = AlarmReceiver.overlay2(bmp1, bmp2);
						
						// On versions older than Ice Cream Sandwich, the preview is passed through
						// scaleDownBitmap before it is kept.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {	
							mergedDialBitmap = AlarmReceiver.scaleDownBitmap(mergedDialBitmap, 200,getActivity().getApplicationContext());
						}
					}
				}

				// Runs even if no entry matched, refreshing the widgets and the highlight with the
				// old values.
				ClockyWidgetProvider.updateMyWidgets(getActivity());
				UpdateSelectedSkinList();
				
				// to be displayed show the interstitial:
				AboutActivity.settingsTapped(getActivity());
				
				
			}
		}
		
		/**
		 * Needs rootView from onCreateView. It clears every unlocked entry's background, then
		 * marks the current one; a curSkin above the unlocked count would still index skinsList
		 * directly.
		 */
		public void UpdateSelectedSkinList() {
			for (int i = 0; i < numOfUnlockedSkins; i++) {
				rootView.findViewById(skinsList[i]).setBackgroundResource(
						R.color.transparent_color);
			}
			// Converts the 1-based index back to an array slot: curSkin 3 highlights skinsList[2].
			rootView.findViewById(skinsList[ClockyWidgetProvider.curSkin - 1])
					.setBackgroundResource(R.color.selected_skin_color);
		}
	}

	/**
	 * Fragment for choosing the clock hands; locked hands show a lock view.
	 */
	public static class HandsListSectionFragment extends Fragment implements
			View.OnClickListener {

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Unlocked hands count, clamped in onCreateView to handsList.length.
		 */
		int numOfUnlockedHands;
		View rootView;

		public HandsListSectionFragment() {
		}

		SharedPreferences prefs;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_hands_list,
					container, false);

			View tabView = rootView.findViewById(R.id.tab3);

			View strelicaLeva = rootView.findViewById(R.id.handsLeftBtn);

			strelicaLeva.measure(0, 0);
			if (screenWidth > 615) {
				RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(
						screenWidth * 3 / 5, screenHeight);
				tabParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				tabView.setLayoutParams(tabParams);
			}

			prefs = getActivity().getSharedPreferences(
					UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			// Falls back to START_UNLOCKED_HANDS when nothing is stored.
			numOfUnlockedHands = prefs.getInt("numOfUnlockedHands",
					START_UNLOCKED_HANDS);
			if (numOfUnlockedHands > handsList.length) {
				numOfUnlockedHands = handsList.length;
			}
			// Hands at or past the unlocked count are swapped for layout_katanac_view at the same
			// index and get no listener.
			for (int i = 0; i < handsList.length; i++) {
				if (i < numOfUnlockedHands) {
					rootView.findViewById(handsList[i])
							.setOnClickListener(this);
				} else {
					View childView = rootView.findViewById(handsList[i]);
					ViewGroup parent = (ViewGroup) childView.getParent();
					int index = parent.indexOfChild(childView);
					parent.removeView(childView);
					childView =  inflater.inflate(R.layout.layout_katanac_view,
							parent,false);
					parent.addView(childView, index);
				}
			}
			rootView.findViewById(R.id.handsLeftBtn).setOnClickListener(this);
			rootView.findViewById(R.id.handsRightBtn).setOnClickListener(this);
			return rootView;
		}

		
		@Override
		public void onClick(View v) {
			// Arrows lead to the skin page (1) and the digits page (3).
			if (v.getId() == R.id.handsLeftBtn) {
				ViewPager mViewPager = ((ViewPager) getActivity()
						.findViewById(R.id.pager));
				mViewPager.setCurrentItem(1, true);
			} else if (v.getId() == R.id.handsRightBtn) {
				ViewPager mViewPager = ((ViewPager) getActivity()
						.findViewById(R.id.pager));
				mViewPager.setCurrentItem(3, true);
			} else {
				for (int i = 0; i < numOfUnlockedHands; i++) {
					if (handsList[i] == v.getId()) {
						// Stored 1-based; hands need no preview rebuild, because mergedDialBitmap
						// combines only skin and digits.
						ClockyWidgetProvider.curHands = i + 1;
						
					}
					
				}
				// Refreshes the widgets and highlight even when the clicked view matched no
				// unlocked hands entry.
				ClockyWidgetProvider.updateMyWidgets(getActivity());
				UpdateSelectedHandsList();
				
				
				// to be displayed show the interstitial:
				AboutActivity.settingsTapped(getActivity());
			}
		}

		/**
		 * Clears every unlocked hands entry, then marks handsList[curHands - 1]; rootView must
		 * already be built.
		 */
		public void UpdateSelectedHandsList() {
			for (int i = 0; i < numOfUnlockedHands; i++) {
				rootView.findViewById(handsList[i])
						.setBackgroundResource(R.color.transparent_color);
			}
			rootView.findViewById(handsList[ClockyWidgetProvider.curHands - 1])
					.setBackgroundResource(R.color.selected_skin_color);
		}
	}
	
	/**
	 * Fragment for choosing the dial digits; locked digits show a lock view.
	 */
	public static class DigitsListSectionFragment extends Fragment implements
	View.OnClickListener {
	
		public static AnalogClock currClock;
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";
		/**
		 * Unlocked digits count, clamped to digitsList.length before any indexing.
		 */
		int numOfUnlockedDigits;
		View rootView;
		
		public DigitsListSectionFragment() {
		}
		
		SharedPreferences prefs;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_digits_list,
					container, false);
			View tabView = rootView.findViewById(R.id.tab4);
			
			View strelicaLeva = rootView.findViewById(R.id.digitsLeftBtn);
			
			strelicaLeva.measure(0, 0);
			if (screenWidth > 615) {
				RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(
						screenWidth * 3 / 5, screenHeight);
				tabParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				tabView.setLayoutParams(tabParams);
			}
			
			prefs = getActivity().getSharedPreferences(
					UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			// START_UNLOCKED_DIGITS is used when the preference is absent.
			numOfUnlockedDigits = prefs.getInt("numOfUnlockedDigits",
					START_UNLOCKED_DIGITS);
			
			if (numOfUnlockedDigits > digitsList.length) {
				numOfUnlockedDigits = digitsList.length;
			}
			// Same swap as the other lists: locked digits entries become layout_katanac_view at
			// their original position.
			for (int i = 0; i < digitsList.length; i++) {
				if (i < numOfUnlockedDigits) {
					rootView.findViewById(digitsList[i])
							.setOnClickListener(this);
				} else {
					View childView = rootView.findViewById(digitsList[i]);
					ViewGroup parent = (ViewGroup) childView.getParent();
					int index = parent.indexOfChild(childView);
					parent.removeView(childView);
					childView =  inflater.inflate(R.layout.layout_katanac_view,
							parent,false);
					parent.addView(childView, index);
				}
			}
			rootView.findViewById(R.id.digitsLeftBtn).setOnClickListener(this);
			rootView.findViewById(R.id.digitsRightBtn).setOnClickListener(this);
			return rootView;
		}
		
		
		@Override
		public void onClick(View v) {
			// Arrows lead back to hands (2) or on to the tutorial (4).
			if (v.getId() == R.id.digitsLeftBtn) {
				ViewPager mViewPager = ((ViewPager) getActivity()
						.findViewById(R.id.pager));
				mViewPager.setCurrentItem(2, true);
			} else if (v.getId() == R.id.digitsRightBtn) {
				ViewPager mViewPager = ((ViewPager) getActivity()
						.findViewById(R.id.pager));
				mViewPager.setCurrentItem(4, true);
			} else {
				for (int i = 0; i < numOfUnlockedDigits; i++) {
					if (digitsList[i] == v.getId()) {
						// Stored 1-based, so the first digits entry gives curDigits 1.
						ClockyWidgetProvider.curDigits = i + 1;
						
						// Update preview dial when digits choice happens:
						Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), skinsDrawablesList[ClockyWidgetProvider.curSkin - 1]);
						Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), digitsDrawablesList[i]);
					
						mergedDialBitmap = AlarmReceiver.overlay2(bmp1, bmp2);
						
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {	
							// As with skins, older versions get the scaled-down preview.
							mergedDialBitmap = AlarmReceiver.scaleDownBitmap(mergedDialBitmap, 200,getActivity().getApplicationContext());
						}
					}
					
				}
				// Widgets and highlight are refreshed after every tap on a list entry, whether or
				// not it matched.
				ClockyWidgetProvider.updateMyWidgets(getActivity());
				UpdateSelectedDigitsList();
				// to be displayed show the interstitial:
				AboutActivity.settingsTapped(getActivity());
			}
		}
		
		/**
		 * Clears every unlocked digits entry, then marks digitsList[curDigits - 1]; requires
		 * rootView from onCreateView.
		 */
		public void UpdateSelectedDigitsList() {
			for (int i = 0; i < numOfUnlockedDigits; i++) {
				rootView.findViewById(digitsList[i])
						.setBackgroundResource(R.color.transparent_color);
			}
			rootView.findViewById(digitsList[ClockyWidgetProvider.curDigits - 1])
					.setBackgroundResource(R.color.selected_skin_color);
		}
	}
	
	
	
	/**
	 * Tutorial page: fills three text views from string resources and sizes the tutorial image to
	 * nearly the full screen.
	 */
	public static class HowToUseSectionFragment extends Fragment implements
	View.OnClickListener {
		
		/*
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";
		
		SharedPreferences prefs;
		
		View rootView;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_how_to_use,
					container, false);
			
			// HTML that shows the app name in bold red; it only takes effect in text passed
			// through Html.fromHtml.
			String redColorBoldText = "<font color='red'><b>"+getString(R.string.app_name)+"</b></font>";
			
			String s = getString(R.string.alert_message_add_widget1)+" "+redColorBoldText + getString(R.string.alert_message_or)+getString(R.string.alert_message_add_widget2) +" " + redColorBoldText;

			View tabView = rootView.findViewById(R.id.tab5);
			
			
			TextView txtTutorial1 = (TextView) rootView.findViewById(R.id.txtTutorial1);
			txtTutorial1.setText(getString(R.string.widget_tutorial_part1));
			
			// Html.fromHtml turns the <br/> into a line break and renders the colored name; text
			// views set without it show plain text.
			String message23 = getString(R.string.widget_tutorial_part2)+"<br/> " + redColorBoldText
					+System.getProperty("line.separator") + getString(R.string.widget_tutorial_part3);
			
			TextView txtTutorial2 = (TextView) rootView.findViewById(R.id.txtTutorial2);
			txtTutorial2.setText(Html.fromHtml(message23));
			
			TextView txtTutorial3 = (TextView) rootView.findViewById(R.id.txtTutorial3);
			txtTutorial3.setText(getString(R.string.widget_tutorial_part4)+getString(R.string.widget_tutorial_part5));
			
			// size the tutorial image to the screen
			ImageView image = (ImageView) rootView.findViewById(R.id.imgTutorial);
			
			// Cached in the static aboutMetrics; width, height and density below all come from it.
			aboutMetrics = getActivity().getResources().getDisplayMetrics();
			
			// margin in dp subtracted from the screen size:
			int margin=20;
			
			// Screens 320 px wide or less use a 10 dp margin and the sampled decoder; wider ones
			// keep 20 dp and ScalingHelper.readImage.
			if (aboutMetrics.widthPixels<=320) {
				margin = 10;
				// The dp margin becomes pixels through density: a 320 px screen at density 1 gives
				// 320 - 10 = 310 px of width.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(aboutMetrics.widthPixels-margin*aboutMetrics.density), (int)(aboutMetrics.heightPixels-margin*aboutMetrics.density));
				llp.gravity = Gravity.CENTER_HORIZONTAL;
				image.setLayoutParams(llp);
				image.setImageBitmap(ScalingHelper.decodeSampledBitmapFromRes(getActivity().getApplicationContext(), R.drawable.widget_tutorial,(int) (aboutMetrics.widthPixels-margin*aboutMetrics.density), (int) (aboutMetrics.heightPixels-margin*aboutMetrics.density), 0f));
			}
			else {
				// On a 720 px wide screen at density 2, the width is 720 - 20 * 2 = 680 px, and
				// the height is reduced the same way.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(aboutMetrics.widthPixels-margin*aboutMetrics.density), (int)(aboutMetrics.heightPixels-margin*aboutMetrics.density));
				llp.gravity = Gravity.CENTER_HORIZONTAL;
				image.setLayoutParams(llp);
				// The bitmap is read at the same target size as the layout params, so the decoded
				// image matches the view it fills.
				image.setImageBitmap(ScalingHelper.readImage(getActivity().getApplicationContext(),R.drawable.widget_tutorial,(int)(aboutMetrics.widthPixels-margin*aboutMetrics.density), (int)(aboutMetrics.heightPixels-margin*aboutMetrics.density)));
			}
			return rootView;
		}
		
		
		@Override
		public void onClick(View v) {
			
		}

	}

}
