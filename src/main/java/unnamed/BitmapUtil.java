/*
 * A compositing helper for stacking one bitmap over another.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

    /** A new bitmap the size of base with top drawn over it from the top-left corner. */
    public static Bitmap overlay(Bitmap base, Bitmap top) {
        // ARGB_8888 keeps transparency, so see-through areas of top show base; any part of top
        // beyond base's size is cut off.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }
}
