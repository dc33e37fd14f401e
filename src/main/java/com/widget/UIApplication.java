/*
 * Runs once at process start to cache display metrics, to read the two ad display settings from
 * string resources, to measure the screen diagonal, and to derive a counter folder and file name
 * from the package name. It also offers static dp-to-pixel helpers and a write/read pair for a
 * one-line file in external storage. Both file methods rely on the folder and file names set in
 * onCreate; before that they use the field defaults.
 */
package com.widget;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class UIApplication extends Application {

	public static final String LOG_TAG = "ANALOG_WIDGET_LOG";  	
	
	public static int fire_counter=0;
	public static DisplayMetrics metrics;
	public static double screenInches;
	
    public static String SHARED_PREFS_NAME = "shared_prefs";
    public static String DEFAULT_FB_INTERSTITIAL_ON_START = "no";
    public static String DEFAULT_FB_INTERSTITIAL_ON_EXIT = "no";
    
	String NOTIF_COUNTER_FILE=".notif_counter.dat";
	String NOTIF_COUNTER_FOLDER_NAME="download";    

	@Override
	public void onCreate(){
		super.onCreate();		
		
		metrics = getResources().getDisplayMetrics();
		NOTIF_COUNTER_FOLDER_NAME = this.getPackageName();
		NOTIF_COUNTER_FILE = "." + this.getPackageName()+"_nc.dat";
		
		DEFAULT_FB_INTERSTITIAL_ON_START = getString(R.string.showAppStart);
		DEFAULT_FB_INTERSTITIAL_ON_EXIT = getString(R.string.showAppExit);

		screenInches = getScreenSizeInInch();
		
	}
	
	/**
	 * Divides each pixel dimension by the density in dots per inch, then applies Pythagoras; for
	 * example, 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, and a diagonal of sqrt(21.0625),
	 * about 4.59.
	 */
	double getScreenSizeInInch(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		
		double wi=(double)width/(double)dens;
		double hi=(double)height/(double)dens;
		double x = Math.pow(wi,2);
		double y = Math.pow(hi,2);
		return Math.sqrt(x+y);
	}	
	
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by the ratio to the 160 dpi baseline without rounding, so 10 dp at 480 dpi gives
	    // 30.0 px.
	    float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	    return px;
	}	
	
	public static int convertDipToPixels(float dips, Context context){
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; 10 dips at
		// density 2.625 gives 26.25 + 0.5, which is cast to 26.
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);	  
	} 	
	
		/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    // A read-only mount counts as not writable.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}		
	
	
	
    public void writeToSDFile(String writeData){

        // Find the root of the external storage.
        File root = android.os.Environment.getExternalStorageDirectory();                   
        Log.v(LOG_TAG,"\nExternal file system root: "+root);

        File dir = new File (root.getAbsolutePath() + File.separator + NOTIF_COUNTER_FOLDER_NAME);
        // The return value is ignored, so an existing folder passes through silently.
        dir.mkdirs();
        File file = new File(dir, NOTIF_COUNTER_FILE);

        try {
            // Opening without append replaces the earlier contents, so the file holds only the
            // latest value followed by a line terminator.
            FileOutputStream f = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(f);
            pw.println(writeData);
            pw.flush();
            pw.close();
            f.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(LOG_TAG,"******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.v(LOG_TAG,"\n\nFile written to "+file);
    }    
    
    public String readFromSDCard (){
    	String readResult = "";
    	
    	Log.v(LOG_TAG,"\nData read from" + NOTIF_COUNTER_FOLDER_NAME + File.separator + NOTIF_COUNTER_FILE);

        // Find the root of the external storage.
        File root = android.os.Environment.getExternalStorageDirectory();                   
        final File dir = new File (root.getAbsolutePath() + File.separator + NOTIF_COUNTER_FOLDER_NAME);
        final File file = new File(dir, NOTIF_COUNTER_FILE);

     
        InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A missing file yields the empty string, the same result as an empty file.
		if (is == null) {
			return readResult;
		}

        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr, 8192);
        String line;
        try {
        	while (true){
        		line = br.readLine();
        		// readLine() returns null if no more lines in the file
        		if(line == null) break;
        		Log.v(LOG_TAG, "\n    "+line);
        		// Lines are joined with no separator, so the single line written by writeToSDFile
        		// comes back without its terminator.
        		readResult += line; 
        	}
        	isr.close();
        	is.close();
        	br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        
        Log.v(LOG_TAG,"\n\nThat is all");

        
    	return readResult;
    }    
}
