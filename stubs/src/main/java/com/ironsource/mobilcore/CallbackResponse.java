// Stand-in for the MobileCore ad SDK: there is no ad network here.
package com.ironsource.mobilcore;

public interface CallbackResponse {
    enum TYPE {
        /** No interstitial was there to show. */
        INTERSTITIAL_NOT_SHOWN
    }

    void onConfirmation(TYPE type);
}
