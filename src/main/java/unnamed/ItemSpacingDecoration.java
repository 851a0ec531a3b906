/*
 * Item decoration giving every list item a right offset of spacePx and a bottom offset of
 * bottomPx.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves spacePx after each item of a list and bottomPx below it.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacePx;
    private final int bottomPx;

    public ItemSpacingDecoration(int spacePx, int bottomPx) {
        this.spacePx = spacePx;
        this.bottomPx = bottomPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The set order is left, top, right, bottom. Every item gets both offsets, the last one
        // included.
        outRect.set(0, 0, spacePx, bottomPx);
    }
}
