/*
 * Backs a RecyclerView of VideoBBStampImageOb entries that can be selected and reordered by
 * dragging. The base classes' drag create/bind path and plain create/bind path both go to
 * inflateViewHolder and bindGroupItem, so rows look the same either way. A click selects the
 * tapped item and tells the listener. A long click starts a drag, and every move the base class
 * accepts is reported to the listener with its old and new positions.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBStampImageOb;

import java.util.ArrayList;

import unnamed.DragReorderAdapter;
import unnamed.DragSortAdapter;
import unnamed.TouchShadowBuilder;

public class GroupFunctionAdapter extends SelectableRecyclerAdapter<VideoBBStampImageOb, DragSortAdapter.ViewHolder> {

    /**
     * Used without a null check in onItemMove and onClick, so callers must pass a non-null
     * listener to the constructor.
     */
    SelectableRecyclerAdapter.OnItemActionListener listener;

    @Override
    public DragReorderAdapter.DragViewHolder onCreateDragViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindDragViewHolder(DragReorderAdapter.DragViewHolder holder, int position) {
        bindGroupItem((GroupViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroupItem((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public GroupFunctionAdapter(Context context, RecyclerView recyclerView, ArrayList<VideoBBStampImageOb> items, OnItemActionListener itemActionListener) {
        super(context, recyclerView, items);
        listener = itemActionListener;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The base class decides whether the move happens; the listener hears of it only when that
        // call returns true.
        boolean moved = super.onItemMove(fromPosition, toPosition);
        if (moved) {
            listener.onItemMoved(fromPosition, toPosition);
        }
        return moved;
    }

    public GroupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View newv = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.videobb_item_group_function, parent, false);
        GroupViewHolder holder = new GroupViewHolder(this, newv);
        // The holder itself handles both click and long click on the whole row view.
        newv.setOnClickListener(holder);
        newv.setOnLongClickListener(holder);
        return holder;
    }

    public void bindGroupItem(GroupViewHolder holder, int position) {
        VideoBBStampImageOb item = items.get(position);
        holder.iconView.setImageResource(item.getmUriDrawable());
        holder.labelView.setText(item.getmTitleImage());
        // The item is stored in the icon's tag so that onClick can recover it from the clicked
        // view rather than from the position the holder was bound at.
        holder.iconView.setTag(item);

        // Both branches set the check explicitly because a recycled holder may still carry the
        // previous row's checked state.
        if (getSelectedPosition() == position) {
            holder.selectedCheck.setChecked(true);
        }
        else {
            holder.selectedCheck.setChecked(false);
        }
        // The value compared with the dragging id comes from displayOrder at this position, not
        // from the position itself.
        int curLabel = displayOrder.get(position);
        // hide the item that is currently being dragged
        holder.container.setVisibility(getDraggingId() == curLabel ? View.INVISIBLE : View.VISIBLE);
        holder.container.postInvalidate();

    }

    class GroupViewHolder extends DragReorderAdapter.DragViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView iconView;
        ViewGroup container;
        CheckedTextView selectedCheck;
        TextView labelView;

        public GroupViewHolder(DragReorderAdapter adapter, View view) {
            super(adapter, view);
            iconView = (ImageView) view.findViewById(R.id.group_icon);
            container = (ViewGroup) view.findViewById(R.id.container);
            selectedCheck = (CheckedTextView) view.findViewById(R.id.cover_selected);
            labelView = (TextView) view.findViewById(R.id.group_label);
        }

        @Override
        public void onClick(View v) {
            VideoBBStampImageOb item = (VideoBBStampImageOb) v.findViewById(R.id.group_icon).getTag();
            // indexOf returns the first entry equal to the tagged item, so the reported position
            // reflects the list as it stands at click time.
            int position = items.indexOf(item);
            setSelectedPosition(position);
            listener.onItemClicked(v, item, position);
        }

        @Override
        public boolean onLongClick(View v) {
            startDrag();
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }

        @Override
        public View.DragShadowBuilder onCreateDragShadow(View v, Point touchPoint) {
            // The drag shadow is built from the row view and the point where it was touched.
            return new TouchShadowBuilder(v, touchPoint);
        }

    }
}
