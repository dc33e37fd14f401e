// Stand-in for the MobileCore ad SDK: there is no ad network here.
// An interstitial request answers its callback on the main thread's next turn, having shown
// nothing; the stickee is never ready and never showing.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MobileCore {
    public enum LOG_TYPE { PRODUCTION }

    public enum AD_UNITS { INTERSTITIAL, STICKEEZ }

    public enum AD_UNIT_SHOW_TRIGGER { APP_START, APP_EXIT, CUSTOM }

    public enum EStickeezPosition { BOTTOM_LEFT, BOTTOM_RIGHT, TOP_LEFT, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT }

    /**
     * Every argument is ignored and no ad unit is set up, unlike the real SDK, which initialises
     * the listed units.
     */
    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
    }

    public static void refreshOffers() {
    }

    public static void setStickeezPosition(EStickeezPosition position) {
    }

    public static boolean isStickeeShowing() {
        return false;
    }

    public static boolean isStickeeReady() {
        return false;
    }

    public static void hideStickee() {
    }

    public static void showStickee(Activity activity) {
    }

    public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, final CallbackResponse callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_SHOWN);
                }
            }
        });
    }
}
