/*
 * RecyclerView adapter that binds VideoItems to rows with a thumbnail, a check mark and a
 * container, using SelectableRecyclerAdapter and DragSortAdapter view holders. Each row's holder
 * handles its own click, which selects the item and reports it, and its long click, which starts a
 * drag. Items are read from the inherited items list, and moves the superclass accepts are passed
 * on to the listener.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.entertaiment.mediaselect.bean.VideoItem;
import com.weldelix.videomaker.slideshow.MusicVideo.R;

import java.util.ArrayList;

import unnamed.DragSortAdapter;

/**
 * Drag-sortable strip of the picked photos and videos with one selected item. The list is the
 * host's own, so a drag reorders the host's timeline; clicks and successful moves go to the
 * listener.
 */
public class VideoItemAdapter extends SelectableRecyclerAdapter<VideoItem, DragSortAdapter.ViewHolder> {

    /**
     * Called on every click and every accepted move, so it must not be null.
     */
    OnItemActionListener<VideoItem> listener;

    public VideoItemAdapter(Context context, RecyclerView recyclerView, ArrayList<VideoItem> items, OnItemActionListener<VideoItem> listener) {
        super(context, recyclerView, items);
        this.listener = listener;
    }

    @Override
    public DragSortAdapter.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videobb_item_source, parent, false);
        ItemViewHolder holder = new ItemViewHolder(this, view);
        // The same holder handles click and long click for the whole row view.
        view.setOnClickListener(holder);
        view.setOnLongClickListener(holder);
        return holder;
    }

    @Override
    public void bindItem(DragSortAdapter.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        VideoItem item = items.get(position);
        // Glide takes a frame of a video, so photos and videos show alike.
        Glide.with(context).load(item.getUri()).centerCrop().placeholder(R.drawable.no_image).into(itemHolder.thumbView);
        // Glide keeps its own tag on the thumbnail, so the item is tagged on the check view.
        itemHolder.selectedCheck.setTag(item);
        // Only the row at the selected position shows as checked.
        itemHolder.selectedCheck.setChecked(getSelectedPosition() == position);
        // hide the item that is currently being dragged
        itemHolder.container.setVisibility(getDraggingId() == displayOrder.get(position) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean move(int from, int to) {
        // The listener hears only the moves the superclass reports as done, with the same from and
        // to.
        boolean moved = super.move(from, to);
        if (moved) {
            listener.onItemMoved(from, to);
        }
        return moved;
    }

    class ItemViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView thumbView;
        ViewGroup container;
        CheckedTextView selectedCheck;

        public ItemViewHolder(DragSortAdapter adapter, View view) {
            super(adapter, view);
            thumbView = (ImageView) view.findViewById(R.id.thumb_source);
            container = (ViewGroup) view.findViewById(R.id.container);
            selectedCheck = (CheckedTextView) view.findViewById(R.id.cover_selected);
        }

        @Override
        public void onClick(View view) {
            VideoItem item = (VideoItem) view.findViewById(R.id.cover_selected).getTag();
            // The item is found by its tag and its current index in items, not by the holder's
            // bound position. indexOf uses equals, which VideoItem does not override, so it
            // matches this exact object.
            int position = items.indexOf(item);
            setSelectedPosition(position);
            listener.onItemClicked(view, item, position);
        }

        @Override
        public boolean onLongClick(View view) {
            startDrag();
            // Returning true consumes the long press, so no click fires after the drag starts.
            return true;
        }
    }
}
