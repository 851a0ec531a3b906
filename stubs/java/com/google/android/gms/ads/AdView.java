// Stand-in for the Google Mobile Ads banner view com.google.android.gms.ads.AdView: contacts
// nothing; a second after it starts, every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL) and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;
    private boolean loading;

    /**
     * The adSize and adUnitId attributes in attrs are not read here, unlike the SDK's AdView.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** True from loadAd until its failure is reported. */
    public boolean isLoading() {
        return loading;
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
     * pause and resume do nothing here, while the SDK's AdView pauses and resumes its work with
     * them.
     */
    public void pause() {
    }

    public void resume() {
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
