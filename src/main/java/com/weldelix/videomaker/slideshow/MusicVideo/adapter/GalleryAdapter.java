/*
 * Fills a list or grid with one row per VideoItem: the last segment of its URI as the name, its
 * duration as text, and a thumbnail fetched through the application's shared image loader. getView
 * reuses recycled rows through a view holder kept in the row's tag, so the four child lookups run
 * only once per inflated row. While a thumbnail loads, the row's progress bar is shown and filled
 * from the loader's progress callbacks, then hidden again on success or failure.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entertaiment.bubbleLib.progress.BubbleChannelNumberProgressBar;
import com.entertaiment.mediaselect.bean.VideoItem;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The adapter reads this list directly on every call, so its size and order define the rows,
     * and a position must lie within 0..size()-1 or get() throws.
     */
    ArrayList<VideoItem> videos;
    Activity activity;

    public GalleryAdapter(Activity activity, ArrayList<VideoItem> videos) {
        this.activity = activity;
        this.videos = videos;
        this.inflater = LayoutInflater.from(activity);

    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so two items that hash alike report the same id.
        return videos.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder;
        // A null convertView means no row is available for reuse; only then is the layout inflated
        // and its children looked up, and the holder is stored in the tag for later calls.
        if (convertView == null) {
            holder = new GalleryViewHolder();
            convertView = inflater.inflate(R.layout.videobb_item_gallery, null);

            holder.thumbView = (ImageView) convertView.findViewById(R.id.img_item_gallery);
            holder.nameView = (TextView) convertView.findViewById(R.id.video_name_pro);
            holder.durationView = (TextView) convertView.findViewById(R.id.video_duration_pro);
            holder.progressBar = (BubbleChannelNumberProgressBar) convertView.findViewById(R.id.progress_item_gallery);

            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }
        // Held in a final local so that the loader callbacks, which run after getView returns, can
        // reach this row's bar.
        final BubbleChannelNumberProgressBar progressBar = holder.progressBar;
        holder.nameView.setText(videos.get(position).getUri().getLastPathSegment());
        String durationTemp = com.afollestad.easyvideoplayer.Util.getDurationString(videos.get(position).getDuration(), false);
        holder.durationView.setText(durationTemp);
        // The whole URI string is both the loader's key and the source of the thumbnail.
        final String imageUrl = videos.get(position).getUri().toString();
        VideoBBApplication.getImageLoader().displayImage(imageUrl, holder.thumbView, VideoBBApplication.getDisplayOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onLoadingFailed(s, view, failReason);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // Only forwards to the base listener; the bar's visibility is left as it was.
                super.onLoadingCancelled(s, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Turns the loaded amount into a percentage with integer math, e.g. 512 of 2048
                // gives 25.
                progressBar.setProgress(current * 100 / total);
            }
        });
        return convertView;
    }


    private class GalleryViewHolder {
        ImageView thumbView;
        TextView nameView;
        TextView durationView;
        BubbleChannelNumberProgressBar progressBar;
    }
}
