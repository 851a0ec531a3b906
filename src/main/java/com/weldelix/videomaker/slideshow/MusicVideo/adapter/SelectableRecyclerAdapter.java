/*
 * Base adapter that adds single selection, D-pad navigation and drag reordering to
 * DragSortAdapter. It keeps the item list alongside displayOrder, a parallel list of each item's
 * original index that serves as the stable item id. move keeps both lists in step, and setItems
 * rebuilds displayOrder as 0..n-1. selectedPosition starts at -1, meaning nothing is selected. It
 * changes through setSelectedPosition or the D-pad, and subclasses read it when binding rows.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.DragSortAdapter;

public class SelectableRecyclerAdapter<T, H extends DragSortAdapter.ViewHolder> extends DragSortAdapter {

    public String className = this.getClass().getName();

    /**
     * When false, both D-pad navigation and move refuse to act.
     */
    private boolean keyNavEnabled = true;

    private RecyclerView recyclerView;

    public Context context;

    LayoutInflater inflater;
    protected List<Integer> displayOrder;
    protected ArrayList<T> items;

    private int selectedPosition = -1;

    public boolean getKeyNavEnabled() {
        return this.keyNavEnabled;
    }

    public void setKeyNavEnabled(boolean val) {
        this.keyNavEnabled = val;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public interface OnItemActionListener<T> {
        void onItemClicked(View view, T item, int position);

        void onItemMoved(int fromPosition, int toPosition);
    }


    /**
     * Subclasses override this and bindItem; the base version returns no holder.
     */
    public H createItemHolder(ViewGroup parent, int viewType) {
        return null;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((H) holder, position);
    }

    public void bindItem(H holder, int position) {
        try {
            holder.itemView.setSelected(this.selectedPosition == position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public SelectableRecyclerAdapter(Context context, RecyclerView recyclerView, ArrayList<T> items) {
        super(recyclerView);
        this.context = context;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;

        // Ids start equal to positions: for three items, displayOrder is [0, 1, 2].
        displayOrder = new ArrayList<Integer>();
        for (int i = 0; i < this.items.size(); i++) {
            displayOrder.add(i);
        }
    }

    @Override
    public int getPositionForId(long id) {
        // Example: with displayOrder [1, 2, 0], id 0 is at position 2.
        return this.displayOrder.indexOf((int) id);
    }

    @Override
    public long getItemId(int position) {
        return this.displayOrder.get(position);
    }

    @Override
    public int getItemCount() {
        // The count comes from displayOrder, so it matches items only while move and setItems keep
        // the two lists the same length.
        return this.items == null ? 0 : this.displayOrder.size();
    }

    @Override
    public boolean move(final int from, final int to) {
        try {
            // Both indexes must lie within items. Example: with 4 items, move(1, 3) reorders,
            // while move(1, 4) returns false.
            if (!getKeyNavEnabled() || from < 0 || to < 0 || items == null || items.size() <= from || items.size() <= to)
                return false;
            else {
                if (this.displayOrder != null && this.displayOrder.size() > from && this.displayOrder.size() > to) {
                    // Removing then inserting at the target index moves 0 to 2 in [a, b, c] to
                    // give [b, c, a], and displayOrder [0, 1, 2] becomes [1, 2, 0].
                    this.displayOrder.add(to, this.displayOrder.remove(from));
                }

                if (this.items != null && this.items.size() > from) {
                    this.items.add(to, items.remove(from));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onDrop() {

    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Move the selection with D-pad up and down
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                boolean result = false;
                // Only key-down events act, so each press moves the selection once. Other keys
                // return false and keep their normal handling.
                if (keyNavEnabled && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        result = moveSelection(manager, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        result = moveSelection(manager, -1);
                    }
                }
                return result;
            }
        });
    }

    private boolean moveSelection(RecyclerView.LayoutManager manager, int delta) {
        boolean result = false;
        // From -1, D-pad down selects position 0, while up gives -2 and is rejected. The old and
        // new rows are both redrawn, and the list scrolls to keep the new row visible.
        int newSelectedPosition = selectedPosition + delta;
        if (newSelectedPosition >= 0 && newSelectedPosition < getItemCount()) {
            notifyItemChanged(selectedPosition);
            selectedPosition = newSelectedPosition;
            notifyItemChanged(selectedPosition);
            manager.scrollToPosition(selectedPosition);
            result = true;
        }
        return result;
    }

    public void setItems(ArrayList<T> items) {
        // displayOrder is refilled 0..n-1 for the new list, so ids restart from positions; a null
        // or empty list leaves it empty.
        this.displayOrder.clear();
        this.items = items;
        if (this.items != null && !this.items.isEmpty()) {
            for (int i = 0; i < this.items.size(); i++) {
                this.displayOrder.add(i);
            }
        }
        notifyDataSetChanged();
    }
}
