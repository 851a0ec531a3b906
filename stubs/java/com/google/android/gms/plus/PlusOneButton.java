// Stand-in for the Google Play services +1 button com.google.android.gms.plus.PlusOneButton:
// contacts nothing and shows nothing; it only keeps the URL it was given.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    private String url;

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * activityRequestCode is ignored and nothing is drawn, unlike the SDK's button.
     */
    public void initialize(String url, int activityRequestCode) {
        this.url = url;
    }
}
