/*
 * Provides static helpers that load drawable resources as memory-reduced bitmaps and rescale
 * bitmaps to a target width. decodeSampledBitmapFromRes reads only the image bounds first, picks a
 * sample size with calculateInSampleSize, rounds it up with isPowerOfTwo, and then decodes for
 * real. readImage and scaleBitmapToDimension each run one uniform scale through calculateFactor
 * and return a new bitmap. No state is shared between calls.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public class ScalingHelper 
{
	/**
	 * Halves while even and above 1, so a power of two ends at 1: 8→4→2→1 gives true, and 12→6→3
	 * gives false. Zero and negatives skip the loop and give false.
	 */
	public static boolean isPowerOfTwo(final int x)
	{
		int local = x;
		boolean isPow = true;
		while (local % 2 == 0 && local > 1)
		{
			local /= 2;
		}
		if (local != 1)
		{
			isPow = false;
		}
		return isPow;
	}
	
	/**
	 * Returns 1 unless a source side exceeds its requested side. Otherwise it returns the larger
	 * rounded-up ratio, so both decoded sides fit within the request.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, float degrees)
	{
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;


	    if (height > reqHeight || width > reqWidth)
	    {
	    	// For a landscape source rotated 90 or 270 degrees, the sides are swapped against the
	    	// request. For example, 3000x1000 with reqWidth 800 and reqHeight 600 gives
	    	// max(ceil(3000/600), ceil(1000/800)) = 5.
	    	if(height < width && ((degrees == 90.0f) || (degrees == 270.0f)))
	    	{
	    		final int heightRatio = (int) Math.ceil((float)width / (float)reqHeight);
		        final int widthRatio = (int) Math.ceil((float)height / (float)reqWidth);
		        inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
	    	}
	    	else if(height > width)
	    	{
		    	final int heightRatio = (int) Math.ceil((float)height / (float)reqHeight);
		        final int widthRatio = (int) Math.ceil((float)width / (float)reqWidth);
		        inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
	    	}
	        else
	        {
	        	final int heightRatio = (int) Math.ceil((float)height / (float)reqHeight);
		        final int widthRatio = (int) Math.ceil((float)width / (float)reqWidth);
		        inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
	        }
	    }
	    return inSampleSize;
	}
	
	
	/**
	 * Uses two decode passes over the same Options object: the first fills only outWidth and
	 * outHeight, and the second returns pixels.
	 */
	public static Bitmap decodeSampledBitmapFromRes(Context context, int res, int reqWidth, int reqHeight, float degrees) 
	{
		Log.v("RES to decode", String.valueOf(res));
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(context.getResources(), res, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, degrees);
	    int scale = options.inSampleSize;
	    double log = 0;
	    // A sample of 1 is already a power of two, so rounding only happens for larger non-power
	    // values. For example, 5 gives log2 ≈ 2.32, the ceiling is 3, and the sample becomes 8.
	    if ((options.outHeight > reqHeight || options.outWidth > reqWidth)&&(!isPowerOfTwo(scale)))
	    {
	        //If bitmap dims are above the req dims, scale to next power of two
	        //calculate next power of two =>  2^ceil(log(n)/log(2))
	        log = Math.log(scale) / Math.log(2);
	        options.inSampleSize = (int) Math.pow(2, Math.ceil(log));
	    }
	    
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    options.inDither = true;
	    options.inPurgeable = true;
	    options.inInputShareable = true;
	    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), res, options);
	    return bmp;
	}
	
	public static Bitmap readImage(Context context, int resPhoto, int scrWidth, int scrHeight)
	{	
		// Degrees 0 means the rotation-swap branch of calculateInSampleSize never applies here.
		Bitmap bmp = ScalingHelper.decodeSampledBitmapFromRes(context, resPhoto, scrWidth, scrHeight, 0);
		Matrix matrix = new Matrix();
	    Log.v("Ekran: ", "Visina " + String.valueOf(scrHeight) + "Sirina " + String.valueOf(scrWidth));
	    Bitmap newbmp = Bitmap.createBitmap (bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	    // The checks are not exclusive, so the last one that matches wins. A 720x1280 bitmap on a
	    // 720x1280 screen matches both 3 and 5, and ends up as 5 with factor 1. A bitmap that
	    // matches none keeps 0.
	    int caseIndex = 0;
	    if(newbmp.getWidth() == newbmp.getHeight())
	    	caseIndex = 1;
	    if(newbmp.getWidth() > scrWidth && newbmp.getHeight() == scrHeight)
	    	caseIndex = 2;
	    if(newbmp.getWidth() <= scrWidth && newbmp.getHeight() == scrHeight)
	    	caseIndex = 3;
	    if(newbmp.getWidth() == scrWidth && newbmp.getHeight() > scrHeight)
	    	caseIndex = 4;
	    if(newbmp.getWidth() == scrWidth && newbmp.getHeight() <= scrHeight)
	    	caseIndex = 5;
	    float factor = calculateFactor(caseIndex, newbmp, scrWidth,  scrHeight);	   
	    Log.v("Pre skaliranja bitmape", "Visina " + String.valueOf(newbmp.getHeight()) + "Sirina " + String.valueOf(newbmp.getWidth()));
	    matrix.reset();
	    // Both axes get the same factor, so the aspect ratio is kept. For example, case 4 with
	    // 720x1600 on a 720-wide screen gives 720/1600 = 0.45, producing 324x720.
	    matrix.postScale(factor, factor);
	    newbmp = Bitmap.createBitmap (newbmp , 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix, true);
	    Log.v("Posle skali bitmape", "Visina " + String.valueOf(newbmp.getHeight()) + "Sirina " + String.valueOf(newbmp.getWidth()));
	    matrix.reset();
	    
		return newbmp;
	}
	public static Bitmap scaleBitmapToDimension(Context context, Bitmap bmpToScale, int scrWidth, int scrHeight)
	{	
		Matrix matrix = new Matrix();
	    // Case 0 sizes the bitmap by scrWidth alone, through calculateFactor's width-first rules.
	    float factor = calculateFactor(0, bmpToScale, scrWidth,  scrHeight);
	    
	    matrix.reset();
	    matrix.postScale(factor, factor);
	    Bitmap newbmp = Bitmap.createBitmap(bmpToScale , 0, 0, bmpToScale.getWidth(), bmpToScale.getHeight(), matrix, true);
	    Log.v("Posle skali. bitmape", "Visina " + String.valueOf(newbmp.getHeight()) + "Sirina " + String.valueOf(newbmp.getWidth()));
	    // The input is recycled here, so callers must not use bmpToScale after this call. With a
	    // factor of 1 an immutable input comes back as the result itself, and is kept.
	    if (newbmp != bmpToScale) {
	    	bmpToScale.recycle();
	    }
	    matrix.reset();
	    
		return newbmp;
	}
	
	/**
	 * Only works if properties are set so newBmp is already translated to screen size
	 * 
	 * @return the factor by which newBmp has to be scaled
	 */
	private static float calculateFactor(int caseIndex , Bitmap newbmp, int scrWidth, int scrHeight)
	{
		float factor = 0;
		switch(caseIndex)
		{
		// Shrinks to fit a wider-than-target width first. Otherwise it shrinks a height above
		// scrWidth to scrWidth, or else enlarges until the longer side equals scrWidth. For
		// example, 400x800 with scrWidth 1000 gives min(2.5, 1.25) = 1.25, producing 500x1000.
		case 0:
			Log.v("Visina ekrana je", String.valueOf(scrWidth));
		    if ((newbmp.getWidth() > scrWidth))
		    {
		    	Log.v("GetScaleFactor", "sirina veca od visine bmp i sirine ekrana");
				factor = (float) (scrWidth) / newbmp.getWidth();
			} 
			else if (newbmp.getHeight() > scrWidth) 
			{
				Log.v("GetScaleFac drugi uslov", "visina" + String.valueOf(newbmp.getHeight()) + "veca od sirine bmp i visine ekrana");
				Log.v("GetScaleFactor", String.valueOf(scrWidth /newbmp.getHeight()));
				factor = (float) scrWidth / newbmp.getHeight();
			}
			else
			{
				Log.v("GetScaleFactor", "ostalo");
				factor = Math.min(((float) scrWidth / newbmp.getWidth()), ((float) scrWidth / newbmp.getHeight()));
			}
			break;
		// A square bitmap becomes scrWidth on each side.
		case 1: 
			factor = (float) scrWidth / newbmp.getHeight();
			break;
		case 2:
			factor = (float) scrWidth / newbmp.getWidth();
			break;
		// The height already matches the screen and the width fits, so the size is kept.
		case 3:
			factor = 1;
			break;
		case 4: 
			factor = (float) scrWidth / newbmp.getHeight();
			break;
		case 5:
			factor = 1;
			break;
		// Any index outside 0–5 follows the same rules as case 0.
		default:
			Log.v("Visina ekrana je", String.valueOf(scrWidth));
		    if ((newbmp.getWidth() > scrWidth))
		    {
		    	Log.v("GetScaleFactor", "sirina veca od visine bmp i sirine ekrana");
				factor = (float) scrWidth / newbmp.getWidth();
			} 
			else if (newbmp.getHeight() > scrWidth) 
			{
				Log.v("GetScaleFac drugi uslov", "visina" + String.valueOf(newbmp.getHeight()) + "veca od sirine bmp i visine ekrana");
				Log.v("GetScaleFactor", String.valueOf(scrWidth /newbmp.getHeight()));
				factor = (float) scrWidth / newbmp.getHeight();
			}
			else
			{
				Log.v("GetScaleFactor", "ostalo");
				factor = Math.min(((float) scrWidth / newbmp.getWidth()), ((float) scrWidth / newbmp.getHeight()));
			}
			break;
		}
		return factor;
	}
}
