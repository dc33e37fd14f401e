// Stand-in for the Google Mobile Ads SDK (AdMob): there is no ad network here.
package com.google.android.gms.ads;

/**
 * An enum here; the SDK's AdSize is a class whose sizes carry a width and a height.
 */
public enum AdSize {
    SMART_BANNER
}
