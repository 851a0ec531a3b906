// Stand-in for the Facebook Audience Network SDK interface InterstitialAdListener under its short
// name j.
package com.facebook.ads;

public interface j {
    /** Loaded. */
    void a(b ad);

    /** Failed to load. */
    void a(b ad, c error);

    /** Clicked. */
    void b(b ad);

    /** Interstitial displayed. */
    void c(b ad);

    /** Interstitial dismissed. */
    void d(b ad);

    /** Impression logged. */
    void e(b ad);
}
