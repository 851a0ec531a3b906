/*
 * Converts dp to pixels using the screen density.
 */
package unnamed;

import android.content.Context;

public class DimenUtil {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which becomes 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
