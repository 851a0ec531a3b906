/*
 * Sizes gallery grid columns to the screen width.
 */
package unnamed;

import android.app.Activity;
import android.widget.GridView;

/** Grid setup of the gallery. */
public class GridViewUtil {

    /** As many columns of about 160dp as the screen width holds, at least two, 8dp apart. */
    public static void setupGridView(Activity activity, GridView gridView) {
        int spacing = DimenUtil.dpToPx(activity, 8);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int columns = Math.max(2, width / DimenUtil.dpToPx(activity, 160));
        gridView.setNumColumns(columns);
        // The padding plus the gaps give columns + 1 spacings. For example, 1080 px at density 3
        // gives spacing 24 and two columns of (1080 - 72) / 2 = 504 px.
        gridView.setColumnWidth((width - spacing * (columns + 1)) / columns);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setPadding(spacing, spacing, spacing, spacing);
    }
}
