// Stand-in for the Facebook Audience Network SDK banner view com.facebook.ads.AdView: contacts
// nothing; a second after it starts (a network round trip), every load ends in a no-fill error and
// the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    /**
     * placementId and size are ignored here, while the SDK's AdView uses them to request and lay
     * out the banner.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The listener gets a no-fill error on the main thread. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(AdView.this, new AdError());
            }
        }, 1000);
    }

    /** No callback reaches the listener afterwards. */
    public void destroy() {
        listener = null;
    }

    /** An empty banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
