// Stand-in for the EasyVideoPlayer view com.afollestad.easyvideoplayer.EasyVideoPlayer: a
// SurfaceView over android.media.MediaPlayer with no controls of its own, reporting to its
// EasyVideoCallback.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class EasyVideoPlayer extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler();
    private EasyVideoCallback callback;
    private boolean prepared;
    /** A start or seek asked for before the source was prepared, done once it is. */
    private boolean startWhenPrepared;
    private int seekWhenPrepared = -1;

    /** Reports the position every 100 ms while playing. */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            callback.onVideoProgressUpdate(EasyVideoPlayer.this, getCurrentPosition(), false);
            if (isPlaying())
                handler.postDelayed(this, 100);
        }
    };

    /**
     * attrs only reach FrameLayout here, and the view holds a single SurfaceView. The library's
     * player also builds its own control bar and reads its own attributes from attrs.
     */
    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /** Prepares uri in the background; call reset() first when another source was set. */
    public void setSource(Uri uri) {
        callback.onPreparing(this);
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            callback.onError(this, e);
        }
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Length in ms, or -1 while nothing is prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    /** Playback ended, or its caller ends it early: playing stops and the callback is told. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTick);
        if (player.isPlaying())
            player.pause();
        callback.onCompletion(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        callback.onPrepared(this);
        if (seekWhenPrepared >= 0)
            player.seekTo(seekWhenPrepared);
        seekWhenPrepared = -1;
        if (startWhenPrepared)
            start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTick);
        callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        callback.onBuffering(percent);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Starts, or starts once the source is prepared. */
    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        startWhenPrepared = false;
        player.start();
        callback.onStarted(this);
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTick);
            callback.onPaused(this);
        }
    }

    /** Stops; the source has to be set again (reset(), setSource) before it plays again. */
    public void stop() {
        startWhenPrepared = false;
        handler.removeCallbacks(progressTick);
        if (prepared)
            player.stop();
        prepared = false;
    }

    /** Resets to no source. */
    public void reset() {
        startWhenPrepared = false;
        seekWhenPrepared = -1;
        handler.removeCallbacks(progressTick);
        player.reset();
        prepared = false;
    }

    /** Seeks to ms, or once the source is prepared. */
    public void seekTo(int ms) {
        if (prepared)
            player.seekTo(ms);
        else
            seekWhenPrepared = ms;
    }

    /** Hides the player's own controls: it draws none, so nothing changes. */
    public void hideControls() {
    }

    /** Enables the player's own controls: it draws none, so nothing changes. */
    public void enableControls(boolean andShow) {
    }

    /** The player is released with the screen. */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(progressTick);
        player.release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }
}
