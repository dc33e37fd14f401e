/*
 * Runs the app's full-screen home screen: it locks phones to portrait, sets up one-time alarm and
 * preference state, builds an add-widget notice dialog, and wires four touch-driven buttons for
 * sharing, rating, more apps and the about screen. A background task fills a list of other apps
 * from a parser, and the outcome of that parse controls which start and exit interstitials appear.
 * The parse task, a one-second timer, the image-loaded listener and the back handler share the
 * boolean flags declared after onDestroy, so each can stop the start interstitial from showing
 * twice. onResume shows the notice dialog again when returning from settings with no widget
 * placed.
 */
package com.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;

import util.AdHelper;
import util.InternetHelper;
import util.LatestAppListAdapter;
import util.LatestAppsParser;

public class MainActivity extends Activity {
	
	SharedPreferences mPrefs;
	/**
	 * Shared editor that the rate button's listener reuses after onCreate to store rateCounter.
	 */
	SharedPreferences.Editor editor;
	
	public static DisplayMetrics metrics;
	int orientation;
	
	RelativeLayout btnShare;
	RelativeLayout btnRate;
	RelativeLayout btnSetLWP;
	RelativeLayout btnMoreLWP;
		
	LatestAppsParser lap;
	ListView latestAppList;
	RelativeLayout rlLatestAppHolder;
	LatestAppListAdapter lala;
	
	TextView txtAppTitle;
	TextView txtLWPSufix;
	
	/**
	 * Read from the PrviPut preference, which defaults to true when the key is missing.
	 */
	public boolean prviPut;
	
	LinearLayout mainL;
		
	AlertDialog noticeDialog;
	
	Intent intent;
	
	public static boolean backFromSettings = false; //indicates is activity is opening after returning from settings=> then check if widget is added...
	
	AlertDialog.Builder noticeDialogBuilder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		
		
		//***FORCE PORTRAIT ON PHONES***
		metrics = getBaseContext().getResources().getDisplayMetrics();
		// Pixel diagonal divided by densityDpi gives the size in inches; for 1080x1920 at 480 dpi
		// the diagonal is about 2203 px, so 2203 / 480 is about 4.59, below 6.0, and the screen is
		// locked to portrait.
		double diagonal = Math.sqrt((metrics.widthPixels*metrics.widthPixels)+(metrics.heightPixels * metrics.heightPixels));
		if(diagonal/metrics.densityDpi < 6.0) //if < 6.0 => phone, if >= 6.0 => tablet
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// orientation is 0 when the screen is taller than wide and 1 otherwise, including square
		// screens.
		if(metrics.widthPixels < metrics.heightPixels)
			orientation = 0;
		else
			orientation = 1;
		//------
				
		activityStopped = false;
		backAlreadyPressed = false;
		
		mPrefs = getSharedPreferences(UIApplication.SHARED_PREFS_NAME, MODE_PRIVATE);
		editor = mPrefs.edit();
		
		int numOfUnlockedSkins = mPrefs.getInt("numOfUnlockedSkins", AboutActivity.START_UNLOCKED_SKINS);
		prviPut = mPrefs.getBoolean("PrviPut", true);
		
		// Because && binds tighter than ||, this reads PrviPut OR (stored versionCode below 4 AND
		// unlocked skins below the total), so a true PrviPut starts the alarm whatever the skin
		// count is.
		if(prviPut || (!prviPut && mPrefs.getInt("versionCode", 1) < 4) && numOfUnlockedSkins < AboutActivity.TOTAL_NUM_OF_SKINS) { 
			AlarmService alarm = new AlarmService(this);
			alarm.startAlarm();
			// Storing false and versionCode 4 makes the block skip on later launches, since both
			// parts of the condition then fail.
			prviPut = false;
			
			editor = mPrefs.edit();
			editor.putBoolean("PrviPut", prviPut);
			editor.putInt("currTab", 1);
			editor.putInt("versionCode", 4);
			editor.commit();
			editor.apply();
		}
		
		
		String app_name = getString(R.string.app_name);
		String notice1 = getString(R.string.alert_message_add_widget1);
		String notice2 = getString(R.string.alert_message_add_widget2);
		
		// The app name is wrapped in red bold HTML so Html.fromHtml can highlight it inside the
		// notice message.
		String s = "<font color='red'><b>"+app_name+"</b></font>";
		
		String msg = notice1 + " " + s + getString(R.string.alert_message_or) + notice2 + " " + s;
		noticeDialogBuilder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.alert_title_notice))
				.setMessage(Html.fromHtml(msg))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false)
				.setIcon(R.drawable.ic_launcher);
		noticeDialog = noticeDialogBuilder.create();
        noticeDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		
        // Remove title and notification bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested after content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.main);
		
        txtAppTitle = (TextView) findViewById(R.id.txtAppTitle);
        txtAppTitle.setText(getString(R.string.title_first_row).toUpperCase());
        
        //Layout with a separate second title row
        txtLWPSufix = (TextView) findViewById(R.id.txtLWPSufix);
        // Layouts that contain txtLWPSufix show the second title row there; layouts without it get
        // both rows joined in txtAppTitle.
        if(txtLWPSufix != null)
        	txtLWPSufix.setText(getString(R.string.title_second_row).toUpperCase());
        else//Layout without it: put both rows in one title
        	txtAppTitle.setText(getString(R.string.title_first_row).toUpperCase() + " " + getString(R.string.title_second_row).toUpperCase());
        
        rlLatestAppHolder = (RelativeLayout) findViewById(R.id.rlLatestAppHolder);
		latestAppList = (ListView) findViewById(R.id.latestAppList);
		
		//set/refresh ad banner
		AdHelper.getInstance(this).addBanner((RelativeLayout)findViewById(R.id.rlAdViewHolder));
		
		// Parsing runs off the UI thread; lap is only assigned once doInBackground starts, so code
		// reading it meanwhile must check for null.
		new DownloadLatestApps().execute();
		
		//When parsing XML, give the parser a second before showing the start interstitial
		if (getString( R.string.parseXML ).equalsIgnoreCase("yes"))
		{
			// Fires onFinish once after about 1000 ms; onTick does nothing. The delay lets the
			// parse fill lap before its start-interstitial flag is read.
			CountDownTimer waitTimer = new CountDownTimer(1000, 100) {
				public void onTick(long millisUntilFinished) {}
		
				 @Override
			     public void onFinish() {
					 // Shows the start interstitial only if no other path has already shown it, no
					 // custom interstitial image was loaded, back was not pressed, and the parsed
					 // flag is YES.
					 if(!fbInterstitialOnStartDisplaying && !customInterstitialLoaded && !backPressed && lap != null && lap.fbInterstitialOnStart != null && lap.fbInterstitialOnStart.equalsIgnoreCase("YES")) 
					 {
						 fbInterstitialOnStartDisplaying = true;
						 AdHelper.getInstance(MainActivity.this).showAppStartInterstitial();
					 }
				 }
			};
			waitTimer.start();
		}
		else
		{
			//If not using parse show fb or custom interstitial on app start
			if(!customInterstitialLoaded && !backPressed)
			{						
				AdHelper.getInstance(this).showAppStartInterstitial();
			}
		}
		
        
        btnShare = (RelativeLayout) findViewById(R.id.btnShare);
        // Returning true on ACTION_DOWN is what makes the view receive the matching ACTION_UP;
        // other actions return false and do not change the background.
        btnShare.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				
				switch(event.getAction()) {					
					case MotionEvent.ACTION_DOWN: {
						btnShare.setBackgroundResource(R.drawable.btntap);
						consumed = true;
						break;
					}
					case MotionEvent.ACTION_UP: {
						btnShare.setBackgroundResource(R.drawable.btn);						   
					    Intent i = new Intent(android.content.Intent.ACTION_SEND);
					    i.setType("text/plain");
					    i.putExtra(android.content.Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
					    
					    try { 
					    	// A null chooser title lets the system choose its default; any failure
					    	// to start it shows a toast instead of crashing.
					    	startActivity(Intent.createChooser(i, null)); 
					    }		   
					    catch(Exception e) {
							   Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_SHORT).show();
						 }
								
						consumed = true;
						break;
					}	
				}			
				return consumed;
			}
		});
        
        btnRate = (RelativeLayout) findViewById(R.id.btnRate);
        btnRate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				
				switch(event.getAction()) {					
					case MotionEvent.ACTION_DOWN: {
						btnRate.setBackgroundResource(R.drawable.btntap);
						consumed = true;
						break;
					}
					case MotionEvent.ACTION_UP: {
						btnRate.setBackgroundResource(R.drawable.btn);
												
						try {
						    // The market: scheme needs a store app; ActivityNotFoundException
						    // drops to the web URL below.
						    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						    // rateCounter is set to 100 when a store page opens, and to 1 when
						    // both attempts fail.
						    editor.putInt("rateCounter", 100);
						    editor.commit();
						} 
						catch (ActivityNotFoundException anfe) {						    
						    try {
						        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
	                            startActivity(intent);
	                            editor.putInt("rateCounter", 100);
	                            editor.commit();
                            } 
						    catch (Exception e) {
						    	Toast.makeText(getApplicationContext(), getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
						    	
						    	editor.putInt("rateCounter", 1);
	                            editor.commit();
                            }
						}
						consumed = true;
						break;
					}	
				}			
				return consumed;
			}
		});     
        
        btnMoreLWP = (RelativeLayout) findViewById(R.id.btnMoreLWP);
        btnMoreLWP.setOnTouchListener(new View.OnTouchListener() {
        	// The intent is kept in the listener so the fallback can reuse it and change only its
        	// data URI.
        	Intent intent = null;
        	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				
				switch(event.getAction()) {					
					case MotionEvent.ACTION_DOWN: {
						btnMoreLWP.setBackgroundResource(R.drawable.btntap);
						consumed = true;
						break;
					}
					case MotionEvent.ACTION_UP: {
						btnMoreLWP.setBackgroundResource(R.drawable.btn);	
						
						intent = new Intent(Intent.ACTION_VIEW);
			            // Opens a publisher search for the moreAppsChannelName string, falling
			            // back to the web search page and then to a toast.
			            intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.moreAppsChannelName)));                                
			            try {
			                startActivity(intent);
			            }
			            catch(Exception xe) {
			                try {
			                    intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.moreAppsChannelName)));
			                    startActivity(intent);
			                }
			                catch(Exception ex) {
			                   Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
			                }           
			            }
								
						consumed = true;
						break;
					}	
				}			
				return consumed;
			}
		});
        
        btnSetLWP = (RelativeLayout) findViewById(R.id.btnSetLWP);
        btnSetLWP.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				
				switch(event.getAction()) {					
					case MotionEvent.ACTION_DOWN: {
						btnSetLWP.setBackgroundResource(R.drawable.btntap);
						consumed = true;
						break;
					}
					case MotionEvent.ACTION_UP: {
						btnSetLWP.setBackgroundResource(R.drawable.btn);	
						
						Intent intent = new Intent(MainActivity.this, AboutActivity.class);
			            startActivity(intent);
								
						consumed = true;
						break;
					}	
				}			
				return consumed;
			}
		});    
    
	}    
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
    }			
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Clears the flag set in onBackPressed so the start-interstitial checks can pass again
    	// after the activity returns.
    	backPressed = false;
    	AdHelper.getInstance(this).onResume();
    	
    		if(noticeDialog != null)
        	{
        		// backFromSettings is reset before the check, so the widget lookup runs once for
        		// each return from settings.
        		if(backFromSettings)
        		{
        			backFromSettings = false;
        			ComponentName cn = new ComponentName(this, ClockyWidgetProvider.class);	
        			int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(cn);
        			// An empty id array means no ClockyWidgetProvider widget is placed, so the
        			// notice is shown unless it is already visible.
        			if(ids.length < 1)
        			{
        				if(noticeDialog != null && !noticeDialog.isShowing())
        				{
        					noticeDialog.show();
        				}
        			}
        		}
        	}
        	else
        	{
        		// Builds a plain-text notice dialog with no HTML highlight; it is stored here but
        		// not shown in this pass.
        		noticeDialogBuilder = new AlertDialog.Builder(MainActivity.this)
    					.setTitle(getString(R.string.alert_title_notice))
    					.setMessage(getString(R.string.alert_message_add_widget1) + "OVDE NEKI TEXT")
    					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    						}
    					})
    					.setCancelable(false)
    					.setIcon(R.drawable.ic_launcher);
            	noticeDialog = noticeDialogBuilder.create();
                noticeDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        	}
    }
    
    public void onStop() {
    	super.onStop();
    	AdHelper.getInstance(this).onStop();
    	
    	// activityStopped is set here and reset in onCreate.
    	activityStopped = true;
    	// Sends a local broadcast with this action to any receiver registered for it through
    	// LocalBroadcastManager.
    	LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_interstitial_activity"));
    }
    
    public void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * State shared by the UI callbacks, the timer, the parse task and the image listener; all of
     * them run against these same fields.
     */
    boolean backPressed = false;
    boolean customInterstitialLoaded = false;
    boolean fbInterstitialOnStartDisplaying = false;
    boolean activityStopped = false;
    boolean backAlreadyPressed = false;
    /**
     * Set by either step of DownloadLatestApps when it fails, and logged once the task finishes.
     */
    String errorMessage = "";
    
    @Override
    public void  onBackPressed() {		
		// Setting this first blocks the delayed start-interstitial checks from firing while the
		// exit path runs.
		backPressed = true;
		
		if(getString( R.string.parseXML ).equalsIgnoreCase("yes"))
		{
			// When the parsed exit flag is YES, the exit interstitial is shown and
			// super.onBackPressed is not called here, so the activity does not finish in this
			// method.
			if(lap != null && lap.fbInterstitialOnExit != null && lap.fbInterstitialOnExit.equalsIgnoreCase("YES")) 
			{
				AdHelper.getInstance(this).showAppExitInterstitial();
			}
			else
			{
				super.onBackPressed();
			}
		}
		else
		{
			// Without XML parsing, back always goes to the exit interstitial and never calls
			// super.onBackPressed.
			AdHelper.getInstance(this).showAppExitInterstitial();
		}
	}	
    
	/**
	 * Parses the app list in the background and returns 1 on success or -1 on a caught exception;
	 * onPostExecute then uses that code on the UI thread.
	 */
	class DownloadLatestApps extends AsyncTask<Integer, Integer, Integer> {
				
		protected Integer doInBackground(Integer... arg0) {
			// The refresh period comes from a string resource read as an integer number of days;
			// the listener lets the parser report a loaded image.
			lap = new LatestAppsParser(getApplicationContext(), Integer.valueOf(getString(R.string.latestAppRefreshPeriodInDays)),listenerILoadImage);
			try {
				lap.parseXML(getApplicationContext());
			}
			catch(Exception e) {
				// Uses the exception message when there is one, otherwise a label taken from the
				// first instanceof test that matches.
				if(e.getMessage() != null)
	            	errorMessage = e.getMessage();
	            else
	            	if(e instanceof NullPointerException)
	            		errorMessage = "NullPointerException";
	            	else
	            		if(e instanceof IOException)
	            			errorMessage = "IOException";
	            		else
	            			if(e instanceof MalformedURLException)
			            		errorMessage = "MalformedURLException";
			            	else
			            		errorMessage = "Exception";
				return -1;
			}
			return 1;
		}
		
		protected void onPostExecute(Integer success) {
			// success is unboxed here, and only a value of 1 fills the list; -1 just logs
			// errorMessage.
			if(success == 1) {
				
				if(lap != null) {					
					if(lap.appTitles != null) {
				        try {
				        	// The adapter gets the parser's title, icon and market-link lists,
				        	// which are read by the same row index.
				        	lala = new LatestAppListAdapter(getApplicationContext(), lap.appTitles, lap.appIconLinks, lap.appMarketLinks);
							latestAppList.setAdapter(lala);
							rlLatestAppHolder.setVisibility(View.VISIBLE);
							
							// Same guard as the timer, so whichever of the two runs first shows
							// the start interstitial and sets the flag that blocks the other.
							if(!fbInterstitialOnStartDisplaying && !customInterstitialLoaded && !backPressed && lap.fbInterstitialOnStart != null && lap.fbInterstitialOnStart.equalsIgnoreCase("YES")) {
								fbInterstitialOnStartDisplaying = true;
								AdHelper.getInstance(MainActivity.this).showAppStartInterstitial();
							}
				    		
							if(latestAppList != null && lap != null && lap.appMarketLinks != null && lap.appIconLinks.size() > 0) {
								latestAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
										// position indexes appMarketLinks directly, so that list
										// must match the adapter's rows; a null entry makes the
										// tap do nothing.
										if(lap.appMarketLinks.get(position) != null) {
											final Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse(lap.appMarketLinks.get(position)));                                
								            try {
								                startActivity(intent);
								            }
								            catch(ActivityNotFoundException anfe) {								                
								                Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
								                Log.e("ANALOG_WIDGET_LOG", getString(R.string.gp_error));
								            }
										}
									}
								});
							}
							  
						} 
						catch(Exception e) {
							// Same message selection as in doInBackground, but here the message is
							// logged right away.
							if(e.getMessage() != null)
				            	errorMessage = e.getMessage();
				            else
				            	if(e instanceof NullPointerException)
				            		errorMessage = "NullPointerException";
				            	else
				            		if(e instanceof IOException)
				            			errorMessage = "IOException";
				            		else
				            			if(e instanceof MalformedURLException)
						            		errorMessage = "MalformedURLException";
						            	else
						            		errorMessage = "Exception";

				            Log.e("ANALOG_WIDGET_LOG", errorMessage);	
						}						
					}
					else
						Log.e("ANALOG_WIDGET_LOG", "Titles list null");
				}
				else
					Log.e("ANALOG_WIDGET_LOG", "Titles list null");
			}
			else {
				Log.e("ANALOG_WIDGET_LOG", errorMessage);
			}
		}	
		
		
    }
	
	/**
	 * Called by the parser when an image has loaded: unless the start interstitial is already up,
	 * it sets customInterstitialLoaded, which blocks the start-interstitial checks, and opens
	 * IntertitialActivity.
	 */
	public LatestAppsParser.ILoadImage listenerILoadImage = new LatestAppsParser.ILoadImage() {
		
		@Override
		public void onImageLoaded() {
			
			if(!fbInterstitialOnStartDisplaying)
			{	
				customInterstitialLoaded = true;
				Intent intent = new Intent(MainActivity.this,IntertitialActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * When the ping reports success, a new DownloadLatestApps parse is started; a false result
	 * does nothing.
	 */
	public InternetHelper.PingGoogleTask.OnPingGoogleTask listener = new InternetHelper.PingGoogleTask.OnPingGoogleTask() {
		
		@Override
		public void onTaskCompleted(Boolean pinged) {
			
			if(pinged) {
				new DownloadLatestApps().execute();
			}				
		}
	};
	
}
