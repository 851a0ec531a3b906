/*
 * Wraps Android matrix transforms for editor bitmaps. rotate and flip each build one Matrix and
 * let createBitmap draw the whole source through it, and fixOrientation reads the file's rotation
 * through FileUtil and passes it to rotate.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.tool;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import unnamed.FileUtil;

/**
 * Transforms for the photo editor's layers. Each returns a new bitmap and leaves the source as it
 * was.
 */
public class BitmapUtils {

    /** Turns the bitmap clockwise by the given degrees. */
    public static Bitmap rotate(float degrees, Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap sizes the result to the transformed bounds, so turning a 100x100 bitmap by
        // 45 degrees gives one about 141x141.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /** Mode 2 turns the bitmap upside down (vertical flip); any other mode mirrors it left to right. */
    public static Bitmap flip(Bitmap src, int mode) {
        Matrix matrix = new Matrix();
        if (mode == 2) {
            matrix.preScale(1, -1);
        } else {
            matrix.preScale(-1, 1);
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /** Applies the EXIF rotation of the file, so the bitmap comes back upright. */
    public static Bitmap fixOrientation(Bitmap bmp, String filePath) {
        float degrees = FileUtil.getRotation(filePath);
        // With no rotation the same bitmap object comes back, not a copy.
        return degrees == 0 ? bmp : rotate(degrees, bmp);
    }
}
