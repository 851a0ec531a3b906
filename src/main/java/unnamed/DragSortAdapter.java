/*
 * The move form of the drag-sort adapter. When the base reports onItemMove, the call is passed to
 * move, which a subclass overrides. When the base asks for a drag shadow, ViewHolder returns
 * getShadowBuilder, which by default builds a TouchShadowBuilder anchored at the touch point.
 */
package unnamed;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The drag-sort adapter in its move form: dragging a row over another calls move(from, to), and the
 * holder's shadow comes from getShadowBuilder.
 */
public abstract class DragSortAdapter extends DragReorderAdapter {

    public DragSortAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /** Moves the row at from to to; true when it moved. The base moves nothing. */
    public boolean move(int from, int to) {
        return false;
    }

    @Override
    public boolean onItemMove(int from, int to) {
        // The base's result is move's own, so a subclass that leaves move alone reports every move
        // as refused.
        return move(from, to);
    }

    public static abstract class ViewHolder extends DragViewHolder {

        public ViewHolder(DragSortAdapter adapter, View itemView) {
            super(adapter, itemView);
        }

        /**
         * A subclass may override this to draw a different shadow; the default keeps the touched
         * point under the finger.
         */
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new TouchShadowBuilder(itemView, touchPoint);
        }

        @Override
        public View.DragShadowBuilder onCreateDragShadow(View itemView, Point touchPoint) {
            return getShadowBuilder(itemView, touchPoint);
        }
    }
}
