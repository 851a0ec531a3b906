/*
 * ListView adapter for online music URLs. Each row shows the file name taken from the URL's last
 * path segment. If that file already exists in the music directory, the download icon is hidden
 * and an options button appears. Clicking that button hands the local path to OnlineMusicFragment
 * and opens the activity's context menu. The URL list is held directly, so getCount, getView and
 * clear work on it instead of on ArrayAdapter's own storage.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.fragments.OnlineMusicFragment;

import java.io.File;
import java.util.ArrayList;

import unnamed.StoragePaths;

public class OnlineMusicAdapter extends ArrayAdapter {
    private Activity activity;
    private ArrayList<String> urls;

    private OnlineMusicFragment fragment;

    public OnlineMusicAdapter(OnlineMusicFragment fragment, Activity activity, ArrayList<String> urls) {
        // getView inflates its own layout, so no resource id is passed to ArrayAdapter.
        super(activity, 0);
        this.activity = activity;
        this.urls = urls;
        this.fragment = fragment;
    }

    public int getCount() {
        return urls.size();
    }

    public String getItemUrl(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public Object getItem(int position) { return getItemUrl(position); }

    public void clear() {
        super.clear();
        urls.clear();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String item = urls.get(position);

        MusicItemHolder holder;
        // Recycled rows reuse the MusicItemHolder stored in the view's tag; new rows create one
        // and store it there.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.videobb_item_music_online, null);
            holder = new MusicItemHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (MusicItemHolder) convertView.getTag();

        if (!TextUtils.isEmpty(item)) {

            final String fileName = Uri.parse(item).getLastPathSegment();
            // Built by plain concatenation, so MUSIC_DIR must end with a separator. Example: a URL
            // ending in "/song.mp3" gives MUSIC_DIR + "song.mp3".
            final String path = StoragePaths.MUSIC_DIR + fileName;

            File fileData = new File(path);

            if (fileData.exists()) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.optionsButton.setVisibility(View.VISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.optionsButton.setVisibility(View.GONE);
            }

            holder.titleView.setText(fileName);

            // assign an onClickListener to our options ImageView
            holder.optionsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The fragment receives the path before the menu opens, so the menu's actions
                    // apply to this row's file.
                    fragment.setSelectedPath(path);
                    activity.openContextMenu(v);
                }
            });
        }
        return convertView;
    }

    class MusicItemHolder {
        TextView titleView;
        ImageView downloadIcon, fileIcon, optionsButton;

        public MusicItemHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.video_name_pro);
            fileIcon = (ImageView) convertView.findViewById(R.id.img_f2);
            downloadIcon = (ImageView) convertView.findViewById(R.id.img_download);
            optionsButton = (ImageView) convertView.findViewById(R.id.row_options_button);
        }
    }
}
