/*
 * Shows the bitmap in LatestAppsParser.interstitialBitmap, which must be set before the activity
 * starts. A tap opens the store page for the package stored as interstitialAdPackageName, trying a
 * market link first and the web page second, and shows the gp_error toast if neither opens. A
 * local broadcast with action finish_interstitial_activity closes the activity. Its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import util.LatestAppsParser;

/**
 * The publisher's own interstitial: the image the feed names, which opens the advertised app's
 * store page. It closes with its button, or when the main screen stops.
 */
public class IntertitialActivity extends Activity {

	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_intertitial);

		ImageView interstitialImage = (ImageView) findViewById(R.id.interstitialImage);
		interstitialImage.setImageBitmap(LatestAppsParser.interstitialBitmap);
		interstitialImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String packageName = getSharedPreferences(UIApplication.SHARED_PREFS_NAME, MODE_PRIVATE)
						.getString("interstitialAdPackageName", "");
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				}
				catch (ActivityNotFoundException anfe) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
					}
					catch (Exception e) {
						Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finish_interstitial_activity"));
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so LocalBroadcastManager no longer holds the
		// finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
