// Stand-in for the Facebook Audience Network SDK: there is no ad network here.
// A real View, so that it can be added to a layout; a load fails on the main thread's next turn
// unless a test sets fillForTest.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    /** Set only by a test: loads succeed. */
    public static boolean fillForTest = false;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        // The placement id and size are ignored here; the SDK uses them to request and size the
        // banner.
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        final boolean fill = fillForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded(AdView.this);
                } else {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * An empty body here; in the SDK, this stops the banner's periodic reloads.
     */
    public void disableAutoRefresh() {
    }

    public void destroy() {
        listener = null;
    }
}
