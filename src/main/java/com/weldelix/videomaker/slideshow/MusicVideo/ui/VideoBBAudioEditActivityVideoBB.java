/*
 * Plays one track with MediaPlayer, lets two seek bars in milliseconds mark a span, previews that
 * span, and writes it out through ffmpeg on a background task. onCreate must prepare the player
 * before the bars are set up, because their maximum is the track duration. The bar listener keeps
 * the span ordered, and the click handler shares the player and the stop timer with save and
 * onDestroy.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netcompss.loader.LoadJNI;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.fragments.UserMusicFragment;

import java.io.File;
import java.util.Arrays;

import unnamed.FileUtil;
import unnamed.StoragePaths;

/**
 * Cuts a music file between a start and an end. The file comes as intent data (a bare path);
 * without one it is the first track of MUSIC_DIR. Save writes the span to a new file in MUSIC_DIR
 * and returns its path as the data Uri, or the file itself when the span is the whole track.
 */
public class VideoBBAudioEditActivityVideoBB extends VideoBBBaseActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler();
    private String path;
    private SeekBar startBar, endBar;
    private TextView rangeText;

    /** Opens the editor on the first track of MUSIC_DIR under request 11. */
    static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, VideoBBAudioEditActivityVideoBB.class), 11);
    }

    private final Runnable stopPreview = new Runnable() {
        @Override
        public void run() {
            player.pause();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobb_activity_audio_edit);
        // File.list gives null when MUSIC_DIR can't be listed, for instance when it doesn't exist;
        // then, without intent data, path stays null.
        String[] names = new File(StoragePaths.MUSIC_DIR).list();
        if (getIntent().getData() != null) {
            path = getIntent().getData().getPath();
        } else if (names != null && names.length > 0) {
            // Sorting makes the pick stable, and String order is case-sensitive: among b.mp3,
            // a.mp3 and A.mp3 the first is A.mp3.
            Arrays.sort(names);
            path = StoragePaths.MUSIC_DIR + names[0];
        }
        try {
            player.setDataSource(path);
            // Any failure to open or prepare ends the activity before the views are wired, so the
            // code below can rely on a prepared player and a known duration.
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.audio_name)).setText(new File(path).getName());
        rangeText = (TextView) findViewById(R.id.audio_range);
        startBar = (SeekBar) findViewById(R.id.seek_audio_start);
        endBar = (SeekBar) findViewById(R.id.seek_audio_end);
        startBar.setMax(player.getDuration());
        endBar.setMax(player.getDuration());
        endBar.setProgress(player.getDuration());
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        // Called once by hand to fill the range text, because the end bar's progress was set
        // before the listeners were attached and so reported nothing.
        onProgressChanged(startBar, 0, false);
        findViewById(R.id.btn_audio_play).setOnClickListener(this);
        findViewById(R.id.btn_audio_save).setOnClickListener(this);
    }

    // Moving one bar past the other pushes the other along, so the start never passes the end.
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // setProgress on the other bar calls back here with fromUser false; that call finds the
        // bars equal and stops. Example: end at 5000 and start dragged to 6000, so end becomes
        // 6000 and its callback sees 6000 < 6000 as false.
        if (bar == startBar && progress > endBar.getProgress())
            endBar.setProgress(progress);
        if (bar == endBar && progress < startBar.getProgress())
            startBar.setProgress(progress);
        // Shown in seconds: 12500 ms becomes 12.5.
        rangeText.setText(getString(R.string.music_range, startBar.getProgress() / 1000f,
                endBar.getProgress() / 1000f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    // Play previews the span from its start and stops at its end; pressed while playing it pauses.
    @Override
    public void onClick(View v) {
        boolean playing = player.isPlaying();
        // A timer left by an earlier preview is removed first, or it would pause the new preview
        // early.
        handler.removeCallbacks(stopPreview);
        if (playing) {
            player.pause();
        }
        if (v.getId() == R.id.btn_audio_save) {
            save(startBar.getProgress(), endBar.getProgress());
        } else if (!playing) {
            player.seekTo(startBar.getProgress());
            player.start();
            // The delay is the span length: start 3000 and end 8000 pause the player 5000 ms
            // later.
            handler.postDelayed(stopPreview, endBar.getProgress() - startBar.getProgress());
        }
    }

    // ffmpeg re-encodes the span (by the file's extension) off the main thread.
    private void save(final int start, final int end) {
        // The whole track needs no cut, so the original file is handed back without running
        // ffmpeg.
        if (start == 0 && end == player.getDuration()) {
            UserMusicFragment.choose(this, new File(path));
            return;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The new name puts a unique id between the base name and the extension, so song.mp3
        // becomes song_ followed by the id and .mp3.
        final File out = new File(StoragePaths.MUSIC_DIR, name.substring(0, dot) + "_" + FileUtil.uniqueId()
                + name.substring(dot));
        // Disabled while the task runs so a second tap cannot start another encode; it is enabled
        // again only on failure.
        findViewById(R.id.btn_audio_save).setEnabled(false);
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                out.getParentFile().mkdirs();
                try {
                    // ffmpeg gets the start and the length in seconds: start 3000 and end 8000 ms
                    // give -ss 3.0 -t 5.0.
                    new LoadJNI().run(new String[]{"ffmpeg", "-i", path, "-ss", String.valueOf(start / 1000f),
                            "-t", String.valueOf((end - start) / 1000f), out.getAbsolutePath()},
                            StoragePaths.tempDir, getApplicationContext());
                    return null;
                } catch (Exception e) {
                    // The exception is returned rather than thrown, so onPostExecute can report it
                    // on the main thread.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception error) {
                if (error == null) {
                    UserMusicFragment.choose(activity, out);
                    return;
                }
                findViewById(R.id.btn_audio_save).setEnabled(true);
                Toast.makeText(activity, getString(R.string.videobb_fail) + error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // The stop timer is removed before release so it never pauses a released player.
        handler.removeCallbacks(stopPreview);
        player.release();
        super.onDestroy();
    }
}
