// Stand-in for the Google Mobile Ads SDK (AdMob): there is no ad network here.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a load reports when no ad is served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
