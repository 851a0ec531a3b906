// Stand-in for the EasyVideoPlayer callback interface (EasyVideoCallback) under its short name a,
// with the ten callbacks the app implements.
package com.afollestad.easyvideoplayer;

import android.net.Uri;

public interface a {
    /** Playback started. */
    void a(EasyVideoPlayer player);

    /** Playback position in ms, about every 100 ms while playing; fromUser is always false here. */
    void a(EasyVideoPlayer player, int position, boolean fromUser);

    /** Retry pressed; this player has no such button. */
    void a(EasyVideoPlayer player, Uri source);

    /** Preparing or playing failed. */
    void a(EasyVideoPlayer player, Exception e);

    /** Buffered percent of a streamed source. */
    void a(int percent);

    /** Submit pressed; this player has no such button. */
    void b(EasyVideoPlayer player, Uri source);

    /** Playback paused. */
    void b(EasyVideoPlayer player);

    /** A new source is being prepared. */
    void c(EasyVideoPlayer player);

    /** The source is prepared. */
    void d(EasyVideoPlayer player);

    /** Playback reached its end. */
    void e(EasyVideoPlayer player);
}
