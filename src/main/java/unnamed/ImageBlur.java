/*
 * Blurs a bitmap cheaply. It scales the image down, runs a horizontal box pass and then a vertical
 * one on the pixel array, and scales the result back to the source size, returning a new bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A cheap blur: the bitmap is scaled down, box-blurred and scaled back up to its size.
 */
public class ImageBlur {

    public static Bitmap blur(Bitmap src, float scale, int radius) {
        // For example, 1000x800 at scale 0.25 becomes 250x200. Math.max keeps at least one pixel
        // for tiny images or scales.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        int[] pixels = new int[w * h];
        Bitmap.createScaledBitmap(src, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, radius, true);
        // A row pass followed by a column pass equals one square box blur.
        boxBlur(pixels, w, h, radius, false);
        Bitmap small = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
    }

    /**
     * One pass along the rows (or the columns): each channel becomes the mean of the pixels up to
     * radius away on that line.
     */
    private static void boxBlur(int[] pixels, int w, int h, int radius, boolean rows) {
        int length = rows ? w : h;
        int[] line = new int[length];
        for (int l = 0; l < (rows ? h : w); l++) {
            for (int i = 0; i < length; i++) {
                // The line is copied first, so every mean reads the original values, not ones
                // already averaged in this pass.
                line[i] = pixels[rows ? l * w + i : i * w + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends, so n shrinks there: at i = 0 with radius 2, k
                // runs 0..2 and n is 3. Radius 0 leaves the pixel unchanged.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    // >>> keeps alpha unsigned, since the top bit of an ARGB int is alpha.
                    a += line[k] >>> 24;
                    r += (line[k] >> 16) & 0xFF;
                    g += (line[k] >> 8) & 0xFF;
                    b += line[k] & 0xFF;
                }
                pixels[rows ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
