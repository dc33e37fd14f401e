// Stand-in for the Facebook Audience Network SDK: there is no ad network here.
package com.facebook.ads;

/** Why a load failed; the stand-in always fails with NO_FILL. */
public class AdError {
    public static final AdError NO_FILL = new AdError();
}
