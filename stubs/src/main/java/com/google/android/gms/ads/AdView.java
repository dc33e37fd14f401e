// Stand-in for the Google Mobile Ads SDK (AdMob): there is no ad network here.
// A real View, so that it can be added to a layout; a load fails on the main thread's next turn
// unless a test sets fillForTest.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    /** Set only by a test: loads succeed. */
    public static boolean fillForTest = false;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here, and loadAd never checks it; the SDK requires the ad unit id and size to be set
     * before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The SDK's AdView is a ViewGroup that sizes itself from this; this one is a plain View and
     * keeps nothing.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = fillForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
