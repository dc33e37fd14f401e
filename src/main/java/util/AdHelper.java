/*
 * Shows ads for the current activity through one shared helper: a singleton keeps the latest
 * Activity in mContext and reads every ad setting from string resources, where an ID of "0" turns
 * that source off and "YES" turns a feature on. onResume has to run before
 * showInterstitalForActionName and showAppExitInterstitial have anything to show, since it builds
 * the per-action interstitial list and preloads the exit ad. Banners put one network's view in a
 * container and swap in the other network's view when the first fails or the second loads, and
 * adsPriority picks which one goes first. The static isInterstitialDisplayed flag records that a
 * full-screen ad is up, and the stickee code checks it before showing.
 */
package util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.widget.R;

import java.util.ArrayList;

public class AdHelper {

    /**
     * Used for every resource lookup, toast, ad constructor and finish() call; getInstance
     * replaces it on each call, so it follows whichever activity asked last.
     */
    Activity mContext;
    private static AdHelper mInstance = null;
    InterstitialInterface mInterstitialInterface;
    /**
     * Static, so it is shared by all code in the process: true while a full-screen ad is taken to
     * be on screen. It is set when or before an ad shows and cleared by the dismiss and
     * confirmation callbacks; showStickee reads it.
     */
    static boolean isInterstitialDisplayed = false;
    /**
     * True from showAppStartInterstitial until the start ad is shown, falls back, or onStop runs;
     * the load callbacks check it, so an ad that arrives after a stop is not shown.
     */
    boolean showAppStart = false;
    /**
     * Exit interstitial created once by onResume and reused; it stays null when exit ads are off
     * or their ID is "0".
     */
    InterstitialAd appExit_facebook;
    /**
     * Counts failed exit-ad loads and is never reset, so after the fourth error the exit ad is not
     * reloaded again for the life of the helper.
     */
    int appExit_facebook_tryCounter = 0;

    /**
     * One entry per configured action, filled by onResume only while empty; since the instance is
     * shared, the list and its ads are kept when the activity changes.
     */
    ArrayList<MyInterstitial> actionsAd = new ArrayList<MyInterstitial>();

    public AdHelper(Activity c) {
        super();
        mContext = c;

    }

    /**
     * Static singleton instance of {@link AdHelper}
     */
    public static synchronized AdHelper getInstance(Activity c) {
        // Only the first call builds the helper and initializes MobileCore, and only when the dev
        // hash is not "0"; the stickee unit is registered only when showStickeez is YES. Later
        // calls skip this block even when they pass a different activity.
        if (mInstance == null) {
            mInstance = new AdHelper(c);
            if(!c.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {
                if(c.getString(R.string.showStickeez).equalsIgnoreCase("YES")) {
                    MobileCore.init(c, c.getString(R.string.mobileCore_devHash), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.STICKEEZ);
                } else {
                    MobileCore.init(c, c.getString(R.string.mobileCore_devHash), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
                }
            }
        }
        // Runs on every call, so toasts and finish() go to the newest activity passed in.
        mInstance.mContext = c;
        return mInstance;
    }


    /**
     * Only one listener is kept: a later call replaces it, and null turns the callbacks off
     * because every use checks for null.
     */
    public void setListener(InterstitialInterface listener) {
        mInterstitialInterface = listener;
    }

    public void onStop() {
        // Cancels a pending start ad, because its load callback now sees false and does not show
        // it. The display flag is cleared only when the activity is finishing; a stop without
        // finishing leaves it as it was.
        showAppStart = false;
        if (mContext.isFinishing()) {
            isInterstitialDisplayed = false;
        }
    }

    /**
     * Callbacks to the listener set with setListener; each call passes the action name as
     * configured for that MyInterstitial.
     */
    public interface InterstitialInterface {
        public void interstitialClose(String actionName);
        public void interstitialShow(String actionName);
    }

    /**
     * Maps the stickeezPosition resource number to a spot on screen: 0 bottom-left, 1
     * bottom-right, 2 top-left, 3 top-right, 4 middle-left, 5 middle-right. Any other value falls
     * through to the middle-right default, the same as 5.
     */
    private MobileCore.EStickeezPosition getStickeePosition(int position) {
        MobileCore.EStickeezPosition stickeezPosition = MobileCore.EStickeezPosition.MIDDLE_RIGHT;

        switch (position) {
            case 0: {
                stickeezPosition = MobileCore.EStickeezPosition.BOTTOM_LEFT;
                break;
            }
            case 1: {
                stickeezPosition = MobileCore.EStickeezPosition.BOTTOM_RIGHT;
                break;
            }

            case 2: {
                stickeezPosition = MobileCore.EStickeezPosition.TOP_LEFT;
                break;
            }
            case 3: {
                stickeezPosition = MobileCore.EStickeezPosition.TOP_RIGHT;
                break;
            }
            case 4: {
                stickeezPosition = MobileCore.EStickeezPosition.MIDDLE_LEFT;
                break;
            }
            case 5: {
                stickeezPosition = MobileCore.EStickeezPosition.MIDDLE_RIGHT;
                break;
            }
        }
        return stickeezPosition;
    }

    public void onResume() {
        // Only runs with a MobileCore hash: refreshes offers and reapplies the stickee position.
        // The position is parsed with Integer.valueOf, which throws NumberFormatException when the
        // resource is not a whole number.
        if(!mContext.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {
            MobileCore.refreshOffers();
            if(mContext.getString(R.string.showStickeez).equalsIgnoreCase("YES")) {
                MobileCore.setStickeezPosition(getStickeePosition(Integer.valueOf(mContext.getString(R.string.stickeezPosition))));
            }
        }

        // The exit ad is created only while appExit_facebook is null, so repeated resumes keep one
        // instance and its retry counter.
        if (mContext.getString(R.string.showAppExit).equalsIgnoreCase("YES") && !mContext.getString(R.string.appExit_facebook).equalsIgnoreCase("0") && appExit_facebook == null) {
            appExit_facebook = new InterstitialAd(mContext, mContext.getString(R.string.appExit_facebook));
            appExit_facebook.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // As soon as the exit ad is displayed, the activity under it is finished,
                    // which completes the exit without waiting for a dismissal; the flag keeps the
                    // stickee from being shown meanwhile.
                    if (mContext != null && !mContext.isFinishing()) {
                        isInterstitialDisplayed = true;
                        mContext.finish();
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // A dismissal only clears the flag; no new load is requested here.
                    isInterstitialDisplayed = false;
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    appExit_facebook_tryCounter++;
                    // Retries while fewer than four errors have occurred: the first load plus
                    // three retries, four attempts in all.
                    if (appExit_facebook_tryCounter < 4 && appExit_facebook != null) {
                        appExit_facebook.loadAd();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            // Loads ahead of time so showAppExitInterstitial can show it at once once it is
            // loaded.
            appExit_facebook.loadAd();
        }
        if (actionsAd.size() == 0) {
            // The four arrays are read in parallel, index i of each describing one action.
            // Example: names {a, b} with fire counts {1, 3} gives action a an ad on every call and
            // b on every third call.
            String[] actionNames = mContext.getResources().getStringArray(R.array.actionNames);
            String[] actionFacebook = mContext.getResources().getStringArray(R.array.actionFacebook);
            String[] actionAdMob = mContext.getResources().getStringArray(R.array.actionAdMob);
            String[] actionFire = mContext.getResources().getStringArray(R.array.actionFire);
            // All four arrays must have the same length; otherwise nothing is added and a toast is
            // shown, and since the list stays empty the check runs again at the next resume.
            if (actionNames.length == actionFacebook.length && actionNames.length == actionAdMob.length && actionNames.length == actionFire.length) {
                for (int i = 0; i < actionNames.length; i++) {
                    // The fire count is parsed with Integer.valueOf, so each actionFire entry must
                    // be a whole number.
                    actionsAd.add(new MyInterstitial(actionNames[i], actionFacebook[i], actionAdMob[i],
                            Integer.valueOf(actionFire[i])));
                }
            } else {
                Toast.makeText(mContext, "Podesavanja za akcije nisu ispravna!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void showStickee(final Activity currentContext) {
        // Needs both a MobileCore hash and showStickeez set to YES; otherwise it only shows a
        // toast naming the missing setting. Nothing is shown while the static flag says an
        // interstitial is up.
        if (!mContext.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0") && mContext.getString(R.string.showStickeez).equalsIgnoreCase("YES")) {
            if (!isInterstitialDisplayed) {
                if (MobileCore.isStickeeShowing()) {
                    // A stickee that is already showing is hidden first. Then a 7-second timer
                    // polls every 500 ms and shows it again for currentContext once it is ready;
                    // if it is not ready within that time it stays hidden.
                    MobileCore.hideStickee();
                    new CountDownTimer(7000, 500) {

                        public void onTick(long millisUntilFinished) {
                            if (MobileCore.isStickeeReady()) {
                                if (currentContext != null && !isInterstitialDisplayed) {
                                    MobileCore.showStickee(currentContext);
                                }
                                // Cancelling on the first ready tick stops later ticks from
                                // showing it again; the flag is checked again because an
                                // interstitial may have opened during the wait.
                                cancel();
                            }
                        }

                        public void onFinish() {
                        }
                    }.start();
                } else {
                    // Not yet showing: it is shown at once when ready, otherwise a 10-second timer
                    // polls every 500 ms in the same way.
                    if (currentContext != null) {
                        if (MobileCore.isStickeeReady()) {
                            if (!isInterstitialDisplayed) {
                                MobileCore.showStickee(currentContext);
                            }
                        } else {
                            new CountDownTimer(10000, 500) {

                                public void onTick(long millisUntilFinished) {
                                    if (MobileCore.isStickeeReady()) {
                                        if (currentContext != null && !isInterstitialDisplayed) {
                                            MobileCore.showStickee(currentContext);
                                        }
                                        cancel();
                                    }
                                }

                                public void onFinish() {
                                }
                            }.start();
                        }
                    }
                }
            }
        } else {
            // The hash is checked first, so when both settings are missing only the hash toast
            // appears.
            if (mContext.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {
                Toast.makeText(mContext, "Upisi MobileCore developerHash za STICKEEZ", Toast.LENGTH_LONG).show();
            } else {
                if (!mContext.getString(R.string.showStickeez).equalsIgnoreCase("YES")) {
                    Toast.makeText(mContext, "Ukljuci STICKEEZ u strings -> showStickezz = YES", Toast.LENGTH_LONG).show();
                }
            }
        }

    }


    public void showAppExitInterstitial() {
        // Every path ends by finishing the activity: at once when exit ads are off, no source is
        // available, or show() throws; otherwise through the shown ad's callback. A loaded
        // Facebook ad is preferred, then a MobileCore interstitial when a hash is set.
        if (mContext.getString(R.string.showAppExit).equalsIgnoreCase("YES")) {
            if (appExit_facebook != null && appExit_facebook.isAdLoaded()) {
                try {
                    appExit_facebook.show();
                } catch (Exception e) {
                    if (mContext != null && !mContext.isFinishing()) {
                        mContext.finish();
                    }
                }
            } else if (!mContext.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {
                // Set before the call so the stickee stays hidden while MobileCore shows its ad;
                // the confirmation clears the flag and finishes the activity.
                isInterstitialDisplayed = true;
                MobileCore.showInterstitial(mContext, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT, new CallbackResponse() {
                    @Override
                    public void onConfirmation(CallbackResponse.TYPE type) {
                        isInterstitialDisplayed = false;
                        if (mContext != null && !mContext.isFinishing()) {
                            mContext.finish();
                        }
                    }
                });
            } else {
                if (mContext != null && !mContext.isFinishing()) {
                    mContext.finish();
                }
            }
        } else {
            if (mContext != null && !mContext.isFinishing()) {
                mContext.finish();
            }
        }
    }

    public void showAppStartInterstitial() {
        // Creates a new start ad on each call instead of keeping one like the exit ad, and shows
        // it from onAdLoaded only while showAppStart is still true.
        if (mContext.getString(R.string.showAppStart).equalsIgnoreCase("YES")) {
            showAppStart = true;
            final InterstitialAd facebookAd = new InterstitialAd(mContext, mContext.getString(R.string.appStart_facebook));
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    isInterstitialDisplayed = true;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    isInterstitialDisplayed = false;
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // On a load error it falls back to a MobileCore start interstitial when a hash
                    // is set; clearing showAppStart afterwards means neither callback does
                    // anything more for this ad.
                    if (showAppStart) {
                        if (!mContext.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {
                            isInterstitialDisplayed = true;
                            MobileCore.showInterstitial(mContext, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, new CallbackResponse() {
                                @Override
                                public void onConfirmation(CallbackResponse.TYPE type) {
                                    isInterstitialDisplayed = false;
                                }
                            });
                        }
                        showAppStart = false;
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The flag is cleared whether or not show() throws, so the ad is shown at most
                    // once, and an exception from show() ends the attempt with no fallback.
                    if (showAppStart) {
                        if (facebookAd != null) {
                            try {
                                facebookAd.show();
                            } catch (Exception e) {
                            }
                        }
                        showAppStart = false;
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            facebookAd.loadAd();
        }
    }

    /**
     * Matches the first entry whose name equals actionName ignoring case, so a later duplicate
     * name is never reached. A displayed ad sets the static flag until it closes, which keeps the
     * stickee from being shown over it. If the action arrays were rejected the list is empty, and
     * every call toasts and returns false.
     */
    public boolean showInterstitalForActionName(String actionName) {

        // Returns the first matching entry's result, which is false on calls that its fire count
        // skips as well as when no network could show an ad.
        boolean showInterstitial;
        for (int i = 0; i < actionsAd.size(); i++) {
            if (actionsAd.get(i).name.equalsIgnoreCase(actionName)) {
                showInterstitial = actionsAd.get(i).showInterstitial();
                if (showInterstitial) {
                    isInterstitialDisplayed = true;
                }
                return showInterstitial;
            }
        }
        Toast.makeText(mContext, "Akcija ne postoji!", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * AdMob goes first: its view is added to viewR and loaded, and only when that load fails while
     * the AdMob view is still the only child does Facebook get a listener and a load. Each
     * network's view replaces the other's only when the other is the only child, so a view already
     * in place is not added again.
     */
    void adMobFollowedByFbBaner(final AdView adViewFacebook, final com.google.android.gms.ads.AdView adViewAdMob, final ViewGroup viewR) {

        adViewAdMob.setAdListener(new AdListener() {
            // Set once either banner has loaded: from then on a banner is shown, and a Facebook
            // error leaves it in place.
            boolean bannerLoaded = false;

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerLoaded = true;
                if (viewR != null) {
                    // On the first load the AdMob view is already the child, added below, so
                    // nothing moves; the swap only applies after the Facebook view has taken the
                    // container.
                    if (viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.facebook.ads.AdView) {
                        if (adViewAdMob != null) {
                            viewR.removeAllViews();
                            viewR.addView(adViewAdMob);
                        }
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (viewR != null) {
                    // Facebook is tried only while the AdMob view is still the only child; the
                    // listener is set before loadAd so the load's callbacks reach it.
                    if (viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.google.android.gms.ads.AdView) {

                        if (adViewFacebook != null) {
                            adViewFacebook.setAdListener(new com.facebook.ads.AdListener() {

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // A Facebook error empties the container only when neither
                                    // banner has loaded, so the failed AdMob view is not left in
                                    // place.
                                    if (viewR != null && !bannerLoaded) {
                                        viewR.removeAllViews();
                                    }
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    bannerLoaded = true;
                                    if (viewR != null) {
                                        if (viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.google.android.gms.ads.AdView) {
                                            if (adViewFacebook != null) {
                                                viewR.removeAllViews();
                                                viewR.addView(adViewFacebook);
                                                if (adViewAdMob != null) {
                                                    // The AdMob view that was just removed is destroyed.
                                                    adViewAdMob.destroy();
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }
                            });

                            if (!mContext.getString(R.string.banner_facebook).equalsIgnoreCase("0")) {
                                adViewFacebook.loadAd();
                            }
                        }
                    }
                }
            }
        });

        if (viewR != null) {
            // Added before loading so the sole-child checks in the callbacks find it in the
            // container.
            viewR.addView(adViewAdMob);
        }

        // With an AdMob ID of "0" no request is made, so neither callback fires and the Facebook
        // fallback is never started.
        if (!mContext.getString(R.string.banner_adMob).equalsIgnoreCase("0")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewAdMob.loadAd(adRequest);
        }

    }

    /**
     * Facebook goes first; each Facebook error while its view is still the only child sets an
     * AdMob listener and requests an AdMob banner, which takes the container when it loads. A
     * later Facebook load swaps back and destroys the AdMob view.
     */
    void fbFollowedByAdMobBanner(final AdView adViewFacebook, final com.google.android.gms.ads.AdView adViewAdMob, final ViewGroup viewR) {


        adViewFacebook.setAdListener(new com.facebook.ads.AdListener() {
            // Counts Facebook errors since the last successful load.
            int facebookBannerTryCounter = 0;

            @Override
            public void onError(Ad ad, AdError adError) {
                if (adError != null) {
                    if (viewR != null) {
                        // Runs on every such error, so several AdMob requests can be made in a row
                        // while the Facebook view keeps the container.
                        if (viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.facebook.ads.AdView) {
                            if (adViewAdMob != null) {
                                adViewAdMob.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        if (viewR != null) {
                                            if (viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.facebook.ads.AdView) {
                                                if (adViewAdMob != null) {
                                                    viewR.removeAllViews();
                                                    viewR.addView(adViewAdMob);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        super.onAdFailedToLoad(i);

                                    }
                                });

                                if (!mContext.getString(R.string.banner_adMob).equalsIgnoreCase("0")) {
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    adViewAdMob.loadAd(adRequest);
                                }
                            }
                        }
                    }
                    facebookBannerTryCounter++;
                    // Errors 1 to 3 leave the Facebook view refreshing; the fourth in a row,
                    // counter 4, turns off auto-refresh and destroys the view. An AdMob view that
                    // already took the container stays.
                    if (facebookBannerTryCounter > 3) {
                        if (adViewFacebook != null) {
                            adViewFacebook.disableAutoRefresh();
                            adViewFacebook.destroy();
                        }
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A success resets the count, so only errors in a row lead to the view being
                // destroyed.
                facebookBannerTryCounter = 0;
                if (viewR != null) {
                    if (viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.google.android.gms.ads.AdView) {
                        if (adViewFacebook != null) {
                            viewR.removeAllViews();
                            viewR.addView(adViewFacebook);
                            if (adViewAdMob != null) {
                                adViewAdMob.destroy();
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        if (viewR != null) {
            // Added before loading so the sole-child checks in the listener find it in the
            // container.
            viewR.addView(adViewFacebook);
        }
        // With a Facebook ID of "0" nothing loads, no error arrives, and AdMob is never tried.
        if (!mContext.getString(R.string.banner_facebook).equalsIgnoreCase("0")) {
            adViewFacebook.loadAd();
        }
    }

    public void addBanner(ViewGroup viewR) {
        // Empties viewR, builds one view per network, and hands both to the order chosen by
        // adsPriority: "1" starts with Facebook, any other value with AdMob.
        if (viewR != null && mContext.getString(R.string.showBanner).equalsIgnoreCase("YES")) {
            viewR.removeAllViews();

            DisplayMetrics metrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int effectiveWidth = metrics.widthPixels;
            int effectiveHeight = metrics.heightPixels;

            // Diagonal in inches from the pixel size over densityDpi. Example: 1080 x 1920 at 480
            // dpi gives sqrt(1166400 + 3686400), about 2203 px, or about 4.6 inches, so the
            // 50-high Facebook banner is used; above 6 inches the 90-high one is used.
            double diagonalInches = Math.sqrt(effectiveWidth * effectiveWidth + effectiveHeight * effectiveHeight) / metrics.densityDpi;
            final com.google.android.gms.ads.AdView adViewAdMob = new com.google.android.gms.ads.AdView(mContext);
            adViewAdMob.setAdUnitId(mContext.getString(R.string.banner_adMob));
            adViewAdMob.setAdSize(AdSize.SMART_BANNER);

            final AdView adViewFacebook;
            if (diagonalInches > 6) {
                adViewFacebook = new AdView(mContext, mContext.getString(R.string.banner_facebook), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            } else {
                adViewFacebook = new AdView(mContext, mContext.getString(R.string.banner_facebook), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }

            if (mContext.getString(R.string.adsPriority).equalsIgnoreCase("1")) {
                fbFollowedByAdMobBanner(adViewFacebook, adViewAdMob, viewR);
            } else {
                adMobFollowedByFbBaner(adViewFacebook, adViewAdMob, viewR);
            }
        }
    }

    /**
     * One configured action: a Facebook and an AdMob interstitial, both loaded in the constructor
     * and loaded again after each close, with MobileCore as the last resort when neither is
     * loaded. actionFire sets how often a call really shows an ad.
     */
    public class MyInterstitial {
        String name;
        int actionFire;
        /**
         * Counts calls to showInterstitial and is never reset, so the cycle carries on across
         * activities.
         */
        int currentActionFire = 0;
        InterstitialAd facebookAd;
        /**
         * Each network retries a failed load while fewer than four errors have occurred since the
         * last close; a close resets its count and starts a new load.
         */
        int facebookAdTryCounter = 0;
        int adMobAdTryCounter = 0;
        com.google.android.gms.ads.InterstitialAd adMobAd;

        public MyInterstitial(String actionName, String facebookId, String adMobId, int aFire) {
            name = actionName;
            actionFire = aFire;
            // Built with whichever activity mContext held when onResume filled the list.
            facebookAd = new InterstitialAd(mContext, facebookId);
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // A close clears the shared flag, tells the listener, and loads the next ad
                    // with a fresh retry count so the next trigger can use it.
                    isInterstitialDisplayed = false;
                    if (mInterstitialInterface != null) {
                        mInterstitialInterface.interstitialClose(name);
                    }

                    facebookAdTryCounter = 0;
                    if (facebookAd != null) {
                        facebookAd.loadAd();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    facebookAdTryCounter++;
                    if (facebookAdTryCounter < 4 && facebookAd != null) {
                        facebookAd.loadAd();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            facebookAd.loadAd();


            adMobAd = new com.google.android.gms.ads.InterstitialAd(mContext);
            adMobAd.setAdUnitId(adMobId);
            adMobAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    isInterstitialDisplayed = false;
                    if (mInterstitialInterface != null) {
                        mInterstitialInterface.interstitialClose(name);
                    }
                    adMobAdTryCounter = 0;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    if (adMobAd != null) {
                        adMobAd.loadAd(adRequest);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adMobAdTryCounter++;
                    if (adMobAdTryCounter < 4 && adMobAd != null) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adMobAd.loadAd(adRequest);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            // Both networks start loading at construction, so building the list in onResume starts
            // fetching ads for every action at once.
            adMobAd.loadAd(adRequest);
        }

        /**
         * Asks MobileCore for a custom-trigger interstitial whenever a hash is set and reports it
         * as shown without waiting for a result; the confirmation clears the flag and reports the
         * close.
         */
        boolean showMobileCore() {
            boolean displayed = false;
            if (!mContext.getString(R.string.mobileCore_devHash).equalsIgnoreCase("0")) {

                MobileCore.showInterstitial(mContext, MobileCore.AD_UNIT_SHOW_TRIGGER.CUSTOM, new CallbackResponse() {
                    @Override
                    public void onConfirmation(CallbackResponse.TYPE type) {
                        isInterstitialDisplayed = false;
                        if (mInterstitialInterface != null) {
                            mInterstitialInterface.interstitialClose(name);
                        }
                    }
                });
                if (mInterstitialInterface != null) {
                    mInterstitialInterface.interstitialShow(name);
                }
                displayed = true;
            }
            return displayed;
        }

        boolean fbAdMobMC() {
            // Tries Facebook, then AdMob, then MobileCore. The result starts true and turns false
            // only when Facebook's show() throws or MobileCore has no hash; an exception does not
            // fall through to AdMob.
            boolean displayed = true;
            if (facebookAd != null && facebookAd.isAdLoaded()) {
                try {
                    facebookAd.show();
                    if (mInterstitialInterface != null) {
                        mInterstitialInterface.interstitialShow(name);
                    }
                } catch (Exception e) {
                    displayed = false;
                }
            } else if (adMobAd != null && adMobAd.isLoaded()) {
                adMobAd.show();
                if (mInterstitialInterface != null) {
                    mInterstitialInterface.interstitialShow(name);
                }
            } else {
                displayed = showMobileCore();
            }
            return displayed;
        }

        boolean adMobFbMC() {
            // The same chain with AdMob tried before Facebook.
            boolean displayed = true;
            if (adMobAd != null && adMobAd.isLoaded()) {
                adMobAd.show();
                if (mInterstitialInterface != null) {
                    mInterstitialInterface.interstitialShow(name);
                }
            } else if (facebookAd != null && facebookAd.isAdLoaded()) {
                try {
                    facebookAd.show();
                    if (mInterstitialInterface != null) {
                        mInterstitialInterface.interstitialShow(name);
                    }

                } catch (Exception e) {
                    displayed = false;
                }
            } else {
                displayed = showMobileCore();
            }
            return displayed;
        }
        public boolean showInterstitial() {
            boolean displayed = false;
            // A fire count of 0 turns the action off, so it never shows anything. Otherwise every
            // call advances the counter and only every actionFire-th call tries the networks: with
            // 3, calls 1 and 2 return false and call 3 tries to show.
            if (actionFire != 0) {
                currentActionFire++;
                if (currentActionFire % actionFire == 0) {
                    // "2" puts AdMob first; any other value, "1" included, puts Facebook first.
                    if (mContext.getString(R.string.adsPriority).equalsIgnoreCase("2")) {
                        displayed = adMobFbMC();
                    } else {
                        displayed = fbAdMobMC();
                    }
                }
            }
            return displayed;
        }
    }
}
