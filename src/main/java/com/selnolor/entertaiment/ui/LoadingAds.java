/*
 * Activity that shows a loading layout for a given time and then finishes with RESULT_OK; start
 * launches it for a result with request code 3.
 */
package com.selnolor.entertaiment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import unnamed.R;

public class LoadingAds extends Activity {

    public static String EXTRA_DURATION = "duration";

    public static void start(Activity activity, long durationMls) {
        Intent intent = new Intent(activity, LoadingAds.class);
        intent.putExtra(EXTRA_DURATION, durationMls);
	    activity.startActivityForResult(intent, 3);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.load_ads);
        // A missing intent finishes at once without setResult, so the caller sees RESULT_CANCELED.
        if (getIntent() == null) {
            finish();
	        return;
        }

        // Without the extra, the wait defaults to 1999 ms.
        long durationMls = getIntent().getLongExtra(EXTRA_DURATION, 1999);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        }, durationMls);
	}

}
