/*
 * Reorders RecyclerView rows by drag using the platform drag-and-drop events. The constructor
 * turns on stable ids and installs one drag listener on the RecyclerView itself. A holder's
 * startDrag records the row's id in draggingId, which that listener shares. On each move event the
 * listener looks the row up by id and asks the subclass to move it. Holders and binding come from
 * onCreateDragViewHolder and onBindDragViewHolder.
 */
package unnamed;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter whose rows are reordered by dragging. A holder calls startDrag, usually on a
 * long press. While the shadow is over another row, onItemMove(from, to) is asked to move the
 * dragged row there; when it is let go, onDrop runs. Rows are followed by their stable item id, so
 * getItemId must give each row an id that stays with it when it moves.
 */
public abstract class DragReorderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private long draggingId = RecyclerView.NO_ID;

    public DragReorderAdapter(final RecyclerView recyclerView) {
        // Stable ids are required because the dragged row is found again by id after every move.
        setHasStableIds(true);
        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Each location event finds the dragged row again by id. Dragging id 42 from
                // position 1 over the row at 3 calls onItemMove(1, 3); if the data moved, the next
                // event finds 42 at 3.
                if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    int from = getPositionForId(draggingId);
                    int to = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                    // No move happens when nothing is being dragged (from is -1), when the shadow
                    // is over empty space, or when it is still over its own row.
                    if (from >= 0 && to >= 0 && from != to && onItemMove(from, to)) {
                        notifyItemMoved(from, to);
                    }
                } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    // Cleared before the redraw, so rows bound now no longer see themselves as
                    // dragged; onDrop then runs with the final order in place.
                    draggingId = RecyclerView.NO_ID;
                    notifyDataSetChanged();
                    onDrop();
                }
                // Returning true for every event, including the drag start, keeps this listener
                // receiving the later location and end events.
                return true;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateDragViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindDragViewHolder((DragViewHolder) holder, position);
    }

    /**
     * Subclasses override this to create their DragViewHolder; the base returns null.
     */
    public DragViewHolder onCreateDragViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void onBindDragViewHolder(DragViewHolder holder, int position) {
    }

    /** Moves the row at from to to; true when it moved. The base moves nothing. */
    public boolean onItemMove(int from, int to) {
        return false;
    }

    /** Called once the dragged row is let go. */
    public void onDrop() {
    }

    /** The id of the row being dragged, or RecyclerView.NO_ID (-1) when none is. */
    public long getDraggingId() {
        return draggingId;
    }

    /**
     * A linear scan over all rows that gives NO_POSITION (-1) when no row has the id, for example
     * for NO_ID while nothing is being dragged.
     */
    public int getPositionForId(long id) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public static abstract class DragViewHolder extends RecyclerView.ViewHolder {

        private final DragReorderAdapter adapter;

        public DragViewHolder(DragReorderAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        /** Starts dragging this row, held at its centre; the adapter marks it as the dragged one. */
        public void startDrag() {
            Point touchPoint = new Point(itemView.getWidth() / 2, itemView.getHeight() / 2);
            // draggingId is set before the platform drag starts, so the first location event can
            // find the row.
            adapter.draggingId = adapter.getItemId(getAdapterPosition());
            itemView.startDrag(null, onCreateDragShadow(itemView, touchPoint), null, 0);
            // Rebinds this row so its holder can show the dragging state through getDraggingId.
            adapter.notifyItemChanged(getAdapterPosition());
        }

        public View.DragShadowBuilder onCreateDragShadow(View itemView, Point touchPoint) {
            return new TouchShadowBuilder(itemView, touchPoint);
        }
    }
}
