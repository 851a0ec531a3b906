// Stand-in for the Facebook Audience Network SDK interface com.facebook.ads.InterstitialAdListener:
// what an interstitial tells its listener.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    /** Interstitial displayed. */
    void onInterstitialDisplayed(Ad ad);

    /** Interstitial dismissed. */
    void onInterstitialDismissed(Ad ad);
}
