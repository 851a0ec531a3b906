// Stand-in for the Facebook Audience Network SDK class com.facebook.ads.AbstractAdListener, in the
// call form ExitAdDialog uses: the short-name error callback is passed on to onError.
package com.facebook.ads;

public abstract class AbstractAdListener extends a {
    public void onAdLoaded(Ad ad) {
    }

    public void onError(Ad ad, AdError error) {
    }

    /** Clicked. */
    public void b(Ad ad) {
    }

    @Override
    public void a(b ad, c error) {
        onError(ad, error);
    }
}
