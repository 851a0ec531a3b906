// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.InterstitialAd: contacts
// nothing; a second after it starts, every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), so nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** True from loadAd until its failure is reported. */
    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null)
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }, 1000);
    }

    /**
     * Does nothing here, while the SDK's show displays a loaded ad; no ad ever loads here.
     */
    public void show() {
    }
}
