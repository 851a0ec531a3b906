// Stand-in for the Facebook Audience Network SDK banner view AdView under its short name g:
// contacts nothing; a second after it starts (a network round trip), every load ends in a no-fill error and the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class g extends View implements b {
    private a listener;

    public g(Context context, String placementId, f size) {
        super(context);
    }

    public void setAdListener(a listener) {
        this.listener = listener;
    }

    /** Loads: the listener gets a no-fill error on the main thread. */
    public void a() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.a(g.this, new c());
            }
        }, 1000);
    }

    /** Destroys: no callback reaches the listener afterwards. */
    public void b() {
        listener = null;
    }

    /** An empty banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
