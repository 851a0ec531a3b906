/*
 * Drag-sortable RecyclerView adapter for GroupModel entries, each drawn as an icon, a label and a
 * checkmark for the selected entry. The RecyclerView hooks and the DragSortAdapter hooks both
 * route to the same create and bind methods, so every path yields a GroupViewHolder. A click
 * selects the entry and reports it to the OnItemActionListener. A long press starts a drag, and
 * each move the base class accepts is forwarded to the listener's onItemMoved.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.model.GroupModel;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBMain;

import java.util.ArrayList;

import unnamed.DragSortAdapter;
import unnamed.TouchShadowBuilder;

public class GroupAdapter extends SelectableRecyclerAdapter {

    VideoBBMain mainActivity;
    OnItemActionListener listener;

    @Override
    public DragSortAdapter.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void bindItem(final DragSortAdapter.ViewHolder holder, int position) {
        bindGroupViewHolder((GroupViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroupViewHolder((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    public GroupAdapter(VideoBBMain mainActivity, RecyclerView recyclerView, ArrayList<GroupModel> groups, OnItemActionListener listener) {
        super(mainActivity, recyclerView, groups);
        this.mainActivity = mainActivity;
        this.listener = listener;
    }

    @Override
    public boolean move(final int from, final int to) {
        // The base move reorders items and displayOrder together and returns false for
        // out-of-range indexes or when key navigation is off; only accepted moves reach the
        // listener.
        boolean isSwitchSuccessed = super.move(from, to);
        if (isSwitchSuccessed) {
            listener.onItemMoved(from, to);
        }
        return isSwitchSuccessed;
    }

    @Override
    public void onDrop() {

    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videobb_item_group_function, parent, false);
        GroupViewHolder viewHolder = new GroupViewHolder(this, view);
        // The holder handles both click and long click for the whole row.
        view.setOnClickListener(viewHolder);
        view.setOnLongClickListener(viewHolder);
        return viewHolder;
    }

    public void bindGroupViewHolder(GroupViewHolder holder, int position) {
        GroupModel model = (GroupModel) items.get(position);
        Log.d(className, "onBindViewHolder " + model.getLabelGroup());
        holder.iconView.setImageResource(model.getUriDrawable());
        holder.labelView.setText(model.getLabelGroup());
        // The model is stored as a tag so onClick can recover it from the view and look up its
        // current position, which drags change.
        holder.iconView.setTag(model);
        if (getSelectedPosition() == position) {
            holder.selectedCheck.setChecked(true);
        } else {
            holder.selectedCheck.setChecked(false);
        }

        // hide the item that is currently being dragged
        int p = (Integer) displayOrder.get(position);
        holder.container.setVisibility(getDraggingId() == p ? View.INVISIBLE : View.VISIBLE);
        holder.container.postInvalidate();
    }

    class GroupViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView iconView;
        ViewGroup container;
        TextView labelView;
        CheckedTextView selectedCheck;

        public GroupViewHolder(DragSortAdapter adapter, View view) {
            super(adapter, view);

            iconView = (ImageView) view.findViewById(R.id.group_icon);
            container = (ViewGroup) view.findViewById(R.id.container);
            selectedCheck = (CheckedTextView) view.findViewById(R.id.cover_selected);
            labelView = (TextView) view.findViewById(R.id.group_label);
        }
        public void onClick(View view) {
            GroupModel model = ((GroupModel) view.findViewById(R.id.group_icon).getTag());
            // The position is looked up again in items rather than kept in the holder, so it
            // reflects reorders made since binding.
            int position = GroupAdapter.this.items.indexOf(model);
            GroupAdapter.this.setSelectedPosition(position);
            listener.onItemClicked(view, model, position);
        }

        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no click fires after it.
            startDrag();
            return true;
        }
        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new TouchShadowBuilder(itemView, touchPoint);
        }
    }
}
