/*
 * Drag-sortable RecyclerView adapter for VideoBBMImageUri slide images. Bundled drawables are
 * shown directly. Other images load their thumbnail URL through the application's shared
 * ImageLoader, with a progress bar replacing the image while loading and a download icon for
 * sources not already on the device. When a sticker or background thumbnail finishes loading and
 * its full image already exists in the matching storage directory, the thumbnail bitmap is also
 * written to disk. Selection, dragging and click reporting to the OnItemActionListener follow the
 * SelectableRecyclerAdapter pattern.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.entertaiment.bubbleLib.progress.BubbleChannelNumberProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBMImageUri;

import java.io.File;
import java.util.ArrayList;

import unnamed.DragSortAdapter;
import unnamed.TouchShadowBuilder;
import unnamed.StoragePaths;
import unnamed.Constants;

public class ImageAdapter extends SelectableRecyclerAdapter {
    OnItemActionListener listener;

    @Override
    public DragSortAdapter.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void bindItem(final DragSortAdapter.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    /**
     * RecyclerView binds through this override and DragSortAdapter through bindItem; both reach
     * bindImageViewHolder, so every path draws rows the same way.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    public ImageAdapter(Context context, RecyclerView recyclerView, ArrayList<VideoBBMImageUri> items, OnItemActionListener listener) {
        super(context, recyclerView, items);
        this.listener = listener;
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videobb_item_f2_image, parent, false);
        ImageViewHolder holder = new ImageViewHolder(this, view);
        // The holder handles both click and long click for the whole row.
        view.setOnClickListener(holder);
        view.setOnLongClickListener(holder);
        return holder;
    }

    public void bindImageViewHolder(final ImageViewHolder holder, int position) {
        VideoBBMImageUri slideImage = (VideoBBMImageUri) items.get(position);

        // Holders are reused across positions, so each branch resets the progress bar, image and
        // download icon that the other branch or an earlier load may have changed.
        if (slideImage.isDrawable()) {

            if (holder.progressBar.getVisibility() != View.GONE)
                holder.progressBar.setVisibility(View.GONE);

            if (holder.imageView.getVisibility() != View.VISIBLE)
                holder.imageView.setVisibility(View.VISIBLE);

            holder.imageView.setImageResource(slideImage.getUrlDrawable());
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            // URLs starting with FILE_URI_PREFIX are already on the device, so no download icon
            // is shown.
            if (slideImage.getUrlFull().startsWith(Constants.FILE_URI_PREFIX)) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            // The thumbnail URL is what gets displayed; getUrlFull only decides the download icon.
            // When loading starts, the image is hidden and progress is shown. When loading fails
            // or completes, progress is hidden and the image is shown again.
            VideoBBApplication.getImageLoader().displayImage(slideImage.getUrlThuml(), holder.imageView, VideoBBApplication.getDisplayOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            if (holder.progressBar.getVisibility() == View.GONE)
                                holder.progressBar.setVisibility(View.VISIBLE);

                            if (holder.imageView.getVisibility() == View.VISIBLE)
                                holder.imageView.setVisibility(View.GONE);

                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            if (holder.progressBar.getVisibility() == View.VISIBLE)
                                holder.progressBar.setVisibility(View.GONE);

                            if (holder.imageView.getVisibility() == View.GONE)
                                holder.imageView.setVisibility(View.VISIBLE);

                            super.onLoadingFailed(imageUri, view, failReason);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The last path segment names the file in both the full-image and
                            // thumbnail directories. For example, a URI ending in "/a/star.png"
                            // maps to STICKER_DIR/star.png and STICKER_THUMB_DIR/star.png.
                            String fileName = Uri.parse(imageUri).getLastPathSegment();
                            // A thumbnail is written only when the full image is already stored
                            // and no thumbnail exists, so each one is saved once. The sticker key
                            // is checked first, so a URI holding both keys goes to the sticker
                            // directories.
                            if (imageUri.contains(Constants.STICKER_URL_KEY)) {
                                File fileData = new File(StoragePaths.STICKER_DIR, fileName);
                                File fileThumb = new File(StoragePaths.STICKER_THUMB_DIR, fileName);
                                if (fileData.exists() && !fileThumb.exists()) {
                                    Constants.saveBitmap(context, loadedImage, fileThumb, false);
                                }
                            } else if (imageUri.contains(Constants.BACKGROUND_URL_KEY)) {
                                File fileData = new File(StoragePaths.BACKGROUND_DIR, fileName);
                                File fileThumb = new File(StoragePaths.BACKGROUND_THUMB_DIR, fileName);
                                if (fileData.exists() && !fileThumb.exists()) {
                                    Constants.saveBitmap(context, loadedImage, fileThumb, false);
                                }
                            }

                            if (holder.progressBar.getVisibility() == View.VISIBLE)
                                holder.progressBar.setVisibility(View.GONE);

                            if (holder.imageView.getVisibility() == View.GONE)
                                holder.imageView.setVisibility(View.VISIBLE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Example: 30 of 120 bytes gives 100 * 30 / 120 = 25. Multiplying
                            // first keeps integer division from truncating the fraction to 0.
                            holder.progressBar.setProgress(100 * current / total);
                        }
                    });
        }

        // Set after either branch so onClick can read the item back from the image view's tag.
        holder.imageView.setTag(slideImage);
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

    class ImageViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView, downloadIcon;
        ViewGroup container;
        CheckedTextView selectedCheck;
        BubbleChannelNumberProgressBar progressBar;

        public ImageViewHolder(DragSortAdapter adapter, View view) {
            super(adapter, view);

            imageView = (ImageView) view.findViewById(R.id.img_f2);
            downloadIcon = (ImageView) view.findViewById(R.id.img_download);
            container = (ViewGroup) view.findViewById(R.id.container);
            selectedCheck = (CheckedTextView) view.findViewById(R.id.cover_selected);
            progressBar = (BubbleChannelNumberProgressBar) view.findViewById(R.id.number_progress_bar_f2);
        }

        @Override
        public void onClick(View view) {
            VideoBBMImageUri item = (VideoBBMImageUri) view.findViewById(R.id.img_f2).getTag();
            // Clicks are ignored once the list is empty. Otherwise the position is looked up again
            // from the tagged item, since drags move items.
            if (!items.isEmpty()) {
                int position = ImageAdapter.this.items.indexOf(item);
                ImageAdapter.this.setSelectedPosition(position);
                listener.onItemClicked(view, item, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Any exception from startDrag is printed and swallowed, and the long press is still
            // consumed.
            try {
                startDrag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new TouchShadowBuilder(itemView, touchPoint);
        }
    }
}
