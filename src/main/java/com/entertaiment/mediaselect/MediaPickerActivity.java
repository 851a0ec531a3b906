/*
 * Walks external storage for image and video files by extension, sorts them newest first and shows
 * them in a code-built three-column grid under a Done button. Tapping a cell toggles it in picked,
 * and that order is the order the items come back in. Done wraps each picked file in a VideoItem
 * with its length in milliseconds, appends them to any items passed in, and finishes with
 * RESULT_OK.
 */
package com.entertaiment.mediaselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.entertaiment.mediaselect.bean.VideoItem;
import com.weldelix.videomaker.slideshow.MusicVideo.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.DimenUtil;
import unnamed.StoragePaths;

/**
 * Lists the photos and videos on external storage, newest first, and lets the user tick them.
 * Done returns RESULT_OK with "image_uris": the items the picker was sent under that key, then the
 * ticked ones in the order they were ticked. Photos last 4000 ms, videos their own length.
 */
public class MediaPickerActivity extends Activity {

    public static final String EXTRA_ITEMS = "image_uris";
    public static final int PHOTO_DURATION = 4000;

    private static MediaOptions options;
    private static MediaPickerListener listener;

    /**
     * Every matching file found by listMedia; the grid's positions index into it.
     */
    private final ArrayList<File> files = new ArrayList<File>();
    /**
     * Ticked files in tick order; a file ticked again after being unticked moves to the end.
     */
    private final ArrayList<File> picked = new ArrayList<File>();

    /** Options and listener are static, so they apply to the next start of the picker. */
    public static void setOptions(MediaOptions mediaOptions) {
        options = mediaOptions;
    }

    public static void setListener(MediaPickerListener pickerListener) {
        listener = pickerListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listMedia(Environment.getExternalStorageDirectory());
        // Newest first by last-modified time; b is compared with a to reverse the order.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button doneButton = new Button(this);
        doneButton.setText(R.string.transcode_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
        root.addView(doneButton);
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // Cells are 110 dp tall, and the 5 dp padding lets the cell's background colour show
        // around the image as the tick border.
        final int size = DimenUtil.dpToPx(this, 110);
        final int border = DimenUtil.dpToPx(this, 5);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are already ImageViews sized and padded, so only the background
                // and the image are reset.
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(MediaPickerActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    cell.setPadding(border, border, border, border);
                }
                // A ticked cell gets a coloured border.
                cell.setBackgroundColor(picked.contains(files.get(position)) ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
                Glide.with(MediaPickerActivity.this).load(files.get(position)).centerCrop().into(cell);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                // remove returns false when the file was not ticked, so one tap toggles it.
                if (!picked.remove(file)) {
                    picked.add(file);
                }
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        root.addView(grid);
        setContentView(root);
    }

    /** Walks dir and its subfolders, skipping hidden folders and the app's own folder. */
    private void listMedia(File dir) {
        // listFiles gives null for a folder that cannot be read, which simply ends that branch.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // equals compares the two paths, so the app folder and everything below it are
                // left out.
                if (!child.getName().startsWith(".") && !child.equals(new File(StoragePaths.APP_DIR))) {
                    listMedia(child);
                }
            } else if (isPhoto(child) || isVideo(child)) {
                files.add(child);
            }
        }
    }

    private static boolean isPhoto(File file) {
        // Lower-casing first makes the extension test case-insensitive, so photo.JPG and
        // photo.jpeg both match.
        return file.getName().toLowerCase().matches(".*\\.(jpe?g|png|bmp|webp)");
    }

    private static boolean isVideo(File file) {
        return file.getName().toLowerCase().matches(".*\\.(mp4|3gp|mkv|webm|mov)");
    }

    private void returnResult() {
        // Items sent in under the same key come first; without them the list starts empty.
        ArrayList<VideoItem> items = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
        if (items == null) {
            items = new ArrayList<VideoItem>();
        }
        for (File file : picked) {
            // The third argument marks videos. Start is never set here and stays 0.
            VideoItem item = new VideoItem(Uri.fromFile(file), file.getName(), isVideo(file));
            if (isVideo(file)) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getPath());
                // The duration metadata is the clip length in milliseconds as a string, parsed
                // into an int.
                item.setDuration(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Photos get a fixed 4000 ms on the timeline.
                item.setDuration(PHOTO_DURATION);
            }
            items.add(item);
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_ITEMS, items));
        finish();
    }
}
