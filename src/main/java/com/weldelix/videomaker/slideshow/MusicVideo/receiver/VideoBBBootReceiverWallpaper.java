/*
 * Restores a saved image as the device wallpaper when the broadcast arrives. It reads a file path
 * from the "wallpaperapp" preferences, decodes that file, scales it to the display size and hands
 * the result to WallpaperManager. Every exception is printed and none is rethrown from onReceive.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.receiver;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

public class VideoBBBootReceiverWallpaper extends BroadcastReceiver {
    Context context;
    String path;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        try {
            try {
                // The default empty string names no file, so exists() is false and nothing changes
                // when no path was saved.
                path = this.context.getSharedPreferences("wallpaperapp", Context.MODE_PRIVATE).getString("position", "");
                if (new File(path).exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(path);
                    try {

                        final DisplayMetrics metrics = new DisplayMetrics();
                        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                        // Width and height are scaled separately, so the aspect ratio is not kept:
                        // a 1000x500 image on a 1080x1920 display is stretched to exactly
                        // 1080x1920.
                        final int height = metrics.heightPixels;
                        final int width = metrics.widthPixels;

                        // fit the bitmap to the screen size
                        Bitmap backgroundBitmap = Bitmap.createScaledBitmap(myBitmap, width,height, true);
                        WallpaperManager wpManager = WallpaperManager.getInstance(this.context);
                        // suggestDesiredDimensions with the display size asks for a wallpaper
                        // exactly one screen in size, which matches the scaled bitmap.
                        wpManager.setWallpaperOffsetSteps(1, 1);
                        wpManager.suggestDesiredDimensions(width, height);
                        try {
                            wpManager.setBitmap(backgroundBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
