// Stand-in for the Facebook Audience Network SDK interface com.facebook.ads.AdListener: what a
// banner tells its listener.
package com.facebook.ads;

public interface AdListener {
    /** Failed to load. */
    void onError(Ad ad, AdError adError);

    /** Loaded. */
    void onAdLoaded(Ad ad);

    /** Clicked. */
    void onAdClicked(Ad ad);

    /** Impression logged. */
    void onLoggingImpression(Ad ad);
}
