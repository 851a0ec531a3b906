/*
 * Shows an about screen whose HTML text includes the app version and has tappable links, then
 * fades the background image in. The fade is set up in onPostCreate, after the layout exists, and
 * runs only when PrefKeys allows it. Leaving the screen plays no transition.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

import unnamed.PrefKeys;

public class VideoBBInfoActivityVideoBB
        extends VideoBBAnimationEffectActivityVideoBB {

    TextView aboutText;
    ImageView bgImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobb_activity_about);

        aboutText = (TextView) findViewById(R.id.about_content);

        bgImage = (ImageView) findViewById(R.id.bg_image);

        // The version fills the placeholder in the string resource before Html.fromHtml turns the
        // markup into styled text.
        aboutText.setText(Html.fromHtml(getString(R.string.videobb_about_cody, PrefKeys.getAppVersion(this))));

        // LinkMovementMethod makes the link spans from the HTML respond to taps.
        aboutText.setMovementMethod(new LinkMovementMethod());
        initViews(null);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (PrefKeys.shouldAnimateBackground()) {
            View content = findViewById(R.id.bg_image);
            // Alpha starts at 0 and animates to 1 over 1000 ms, after a 250 ms delay when
            // useStartDelay is true.
            content.setAlpha(0f);
            ViewPropertyAnimator vpa = content.animate();
            vpa.alpha(1f);
            if (PrefKeys.useStartDelay()) {
                vpa.setStartDelay(250L);
            }
            vpa.setDuration(1000L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animation ids, set after super.onPause, mean no transition plays when this screen
        // is left.
        overridePendingTransition(0, 0);
    }
}
