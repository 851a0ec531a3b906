/*
 * Read-only RecyclerView adapter that shows a list of Bitmap frames as thumbnails.
 * BaseRecyclerAdapter holds the list and supplies getItem and getContext, while this class
 * inflates the row layout and sets each image.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;

public class ImageThumbnailAdapter extends BaseRecyclerAdapter<Bitmap, ImageThumbnailAdapter.ImageHolder> {
    private String className = this.getClass().getName();
    Activity activity;

    public ImageThumbnailAdapter(Activity activity, ArrayList<Bitmap> frames) {
        super(activity, frames);
        this.activity = activity;
    }

    @Override
    public void bindHolder(ImageHolder holder, int position) {
        Bitmap frame = getItem(position);
        // A null frame skips binding, so a reused holder keeps the image it last showed.
        if (frame != null) {
            holder.thumbnailView.setImageBitmap(Bitmap.createBitmap(frame));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView adds the row itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.videobb_video_image_item, parent, false);
        return new ImageHolder(view);
    }

    class ImageHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;

        public ImageHolder(View convertView) {
            super(convertView);
            thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_image);
        }
    }
}
