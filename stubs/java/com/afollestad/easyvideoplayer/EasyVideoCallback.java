// Stand-in for the EasyVideoPlayer callback interface EasyVideoCallback, with the ten callbacks the
// app implements.
package com.afollestad.easyvideoplayer;

import android.net.Uri;

public interface EasyVideoCallback {
    /** Playback started. */
    void onStarted(EasyVideoPlayer player);

    /**
     * Playback position in ms, about every 100 ms while playing; fromUser is always false here.
     * Named after the library's EasyVideoProgressCallback.onVideoProgressUpdate.
     */
    void onVideoProgressUpdate(EasyVideoPlayer player, int position, boolean fromUser);

    /** Retry pressed; this player has no such button. */
    void onRetry(EasyVideoPlayer player, Uri source);

    /** Preparing or playing failed. */
    void onError(EasyVideoPlayer player, Exception e);

    /** Buffered percent of a streamed source. */
    void onBuffering(int percent);

    /** Submit pressed; this player has no such button. */
    void onSubmit(EasyVideoPlayer player, Uri source);

    /** Playback paused. */
    void onPaused(EasyVideoPlayer player);

    /** A new source is being prepared. */
    void onPreparing(EasyVideoPlayer player);

    /** The source is prepared. */
    void onPrepared(EasyVideoPlayer player);

    /** Playback reached its end. */
    void onCompletion(EasyVideoPlayer player);
}
