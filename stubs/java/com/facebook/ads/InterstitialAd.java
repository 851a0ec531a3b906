// Stand-in for the Facebook Audience Network SDK class com.facebook.ads.InterstitialAd: contacts
// nothing; a second after it starts (a network round trip), every load ends in a no-fill error, so
// nothing is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * placementId is ignored here, while the SDK's InterstitialAd loads ads for it.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** The listener gets a no-fill error on the main thread. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(InterstitialAd.this, new AdError());
            }
        }, 1000);
    }

    /** No callback reaches the listener afterwards. */
    public void destroy() {
        listener = null;
    }

    /** Never: no ad is ever loaded. */
    public boolean isAdLoaded() {
        return false;
    }

    /** There is no loaded ad to show: false. */
    public boolean show() {
        return false;
    }
}
