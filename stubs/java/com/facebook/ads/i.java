// Stand-in for the Facebook Audience Network SDK class InterstitialAd under its short name i:
// contacts nothing; a second after it starts (a network round trip), every load ends in a no-fill error, so nothing is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i implements b {
    private j listener;

    public i(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(j listener) {
        this.listener = listener;
    }

    /** Loads: the listener gets a no-fill error on the main thread. */
    public void a() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.a(i.this, new c());
            }
        }, 1000);
    }

    /** Destroys: no callback reaches the listener afterwards. */
    public void b() {
        listener = null;
    }

    /** Whether an ad is loaded: never. */
    public boolean c() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void d() {
    }
}
