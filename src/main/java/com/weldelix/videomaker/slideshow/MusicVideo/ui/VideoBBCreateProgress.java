/*
 * Progress screen for video creation. It receives progress broadcasts from VideoBBEngine and shows
 * the step and percentage on an arc, and it shows an app grid that the AdPlacement callbacks hide
 * while offline. When VideoBBApplication.getLoadingFlag is false it opens the gallery at once, and
 * a RESULT_OK from the gallery returns to the launch screen. While a creation runs, the cancel
 * button stops the engine and clears its preferences and temp folder; otherwise it reopens the
 * gallery.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.selnolor.entertaiment.ui.AppState;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;
import com.weldelix.videomaker.slideshow.MusicVideo.tool.VideoBBEngine;

import java.io.File;

import unnamed.AdPlacement;
import unnamed.AppGridAdapter;
import unnamed.FileUtil;
import unnamed.PrefKeys;
import unnamed.PrefsUtil;
import unnamed.StoragePaths;

public class VideoBBCreateProgress extends VideoBBBaseActivity implements AdPlacement {
    private Button cancelButton;
    private ArcProgress progressBar;
    private GridView gridView;
    private AppGridAdapter gridAdapter;
    /**
     * The request code passed to startActivityForResult in openGallery and matched in
     * onActivityResult.
     */
    public static int galleryRequestCode = 666;
    protected Toolbar toolbar;

    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String step = intent.getStringExtra(VideoBBEngine.stepExtra);
                boolean isDone = intent.getBooleanExtra(VideoBBEngine.doneExtra, false);
                int progress = intent.getIntExtra(VideoBBEngine.progressExtra, 0);
                // Worked case: an intent with no step, done false and progress 40 shows 40 with
                // the creating text. With done true, progress becomes 100 and the done text goes
                // to both the arc and the cancel button, whatever step and progress were sent.
                if (TextUtils.isEmpty(step) && !isDone) {
                    step = getString(R.string.transcode_creating);
                }
                if (isDone) {
                    step = getString(R.string.transcode_done);
                    cancelButton.setText(step);
                    progress = 100;
                }

                progressBar.setProgress(progress);
                progressBar.setBottomText(step);

            }
        }
    };
    IntentFilter progressFilter;

    @Override
    public void onBackPressed() {
        // Back goes to the launch screen, not to the previous screen.
        returnToLauncher();
    }


    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.videobb_create_video_progress);

        // Runs after setContentView so the banner ids resolve, with this screen as the AdPlacement
        // for network events.
        initViews(this);

        gridView = (GridView) findViewById(R.id.grid_app);
        cancelButton = (Button) findViewById(R.id.btn_cancel_transcode);
        progressBar = (ArcProgress) findViewById(R.id.arc_video_progress);
        gridAdapter = new AppGridAdapter(this, AppState.apps);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.videobb_frames);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        gridView.setAdapter(gridAdapter);

        progressFilter = new IntentFilter(VideoBBEngine.progressAction);
        // Registered here and unregistered in onDestroy, after the base class has released its ads
        // and receiver.
        registerReceiver(progressReceiver, progressFilter);

        // When no creation is running there is nothing to track, so the gallery opens straight
        // away.
        if (!VideoBBApplication.getLoadingFlag()) {
            openGallery();
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a creation runs, the button cancels it: the engine service stops, its
                // saved effect, frame and logo keys are removed and the temp folder is deleted
                // before the screen finishes.
                if (VideoBBApplication.getLoadingFlag()) {
                    Intent intent = new Intent(activity, VideoBBEngine.class);
                    stopService(intent);
                    PrefsUtil.remove(VideoBBEngine.effectPrefKey);
                    PrefsUtil.remove(VideoBBEngine.framePrefKey);
                    PrefsUtil.remove(VideoBBEngine.logoPrefKey);
                    File f = new File(StoragePaths.tempFolder);
                    FileUtil.deleteRecursively(f);
                    finish();
                } else {
                    openGallery();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(progressReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful gallery result leaves this screen; after a cancelled pick the user
        // stays here, and the button or the done action reopens the gallery.
        if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                returnToLauncher();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            returnToLauncher();
        } else if (id == R.id.action_done) {
            openGallery();
        } else {
            isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }

    public void returnToLauncher() {
        // SINGLE_TOP with CLEAR_TOP brings back an existing launch screen and closes the screens
        // above it instead of stacking a new one; the fromProgress extra marks the intent as
        // coming from this screen.
        Intent intent = new Intent(activity, VideoBBLauchScreenActivityVideoBB.class);
        intent.putExtra(PrefKeys.fromProgress, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void openGallery() {
        Intent intent = new Intent(activity, VideoBBGalleryActivityVideoBB.class);
        startActivityForResult(intent, galleryRequestCode);
    }

    @Override
    public void onNetworkAvailable() {
        // The app grid shows only while a network is available and hides when it is lost.
        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkLost() {
        gridView.setVisibility(View.GONE);
    }

}
