/*
 * Screen built on VideoBBBaseActivity that adds an animation flag, set through
 * setAnimationEnabled, and an onCreate that turns off the opening transition.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.ImageView;

public class VideoBBAnimationEffectActivityVideoBB extends VideoBBBaseActivity {
    protected ImageView previewImageView;
    private final Matrix transformMatrix = new Matrix();
    public boolean animationEnabled = false;
    protected String logTag = getClass().getName();
    private RectF imageBounds = new RectF();
    private int effectType = 1;

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the base setup for ads and tracking happens with the
        // entry transition already turned off; zero for both resources means no animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
    }


}
