/*
 * Shows the video files of one folder as a grid, newest first, and opens a four-item menu when a
 * cell is tapped. loadVideos rebuilds the videoItems list from the folder, keeping only files that
 * VideoFormatDetector reports as supported, then notifies the adapter that onCreate built over
 * that same list. Playing a video starts another activity with request code 8, and
 * onActivityResult reloads the list when that activity returns RESULT_OK. Leaving through the Home
 * arrow or Back sets RESULT_OK for the caller.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entertaiment.mediaselect.bean.VideoItem;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.GalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ContextMenuDialog;
import unnamed.ContextMenuItem;
import unnamed.FileUtil;
import unnamed.FilePathDialog;
import unnamed.PropertiesDialog;
import unnamed.GridViewUtil;
import unnamed.PrefKeys;
import unnamed.StoragePaths;
import unnamed.VideoFormatDetector;

public class VideoBBGalleryActivityVideoBB extends VideoBBBaseActivity {

    protected Toolbar toolbar;
    private GridView gridView;
    private GalleryAdapter adapter;
    /**
     * loadVideos clears and refills this same list object, then calls notifyDataSetChanged on the
     * adapter that was given it in onCreate.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    private TextView noVideoText;
    private TextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero animation ids turn off the window transition for entering this screen, and the call
        // is made before super.onCreate.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobb_activity_gallery);
        initViews(null);

        invalidateOptionsMenu();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        gridView = (GridView) findViewById(R.id.grid_album);
        GridViewUtil.setupGridView(activity, gridView);

        noVideoText = (TextView) findViewById(R.id.tv_show_no_video);

        pathText = (TextView) findViewById(R.id.tv_show_path_video);
        pathText.setText(StoragePaths.VIDEO_DIRECTORY);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar must become the support action bar before the getSupportActionBar calls
        // below, which might otherwise return null.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The list is still empty at this point; loadVideos at the end of onCreate fills it.
        adapter = new GalleryAdapter(activity, videoItems);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContextMenuDialog menuDialog;
                // The numeric ids 1 to 4 given to these items are what the listener's switch below
                // dispatches on, so changing one means changing its case too.
                ContextMenuItem play = new ContextMenuItem(1, getString(R.string.play),
                        activity.getResources().getDrawable(android.R.drawable.ic_media_play));
                ContextMenuItem share = new ContextMenuItem(2, getString(R.string.videobb_share),
                        activity.getResources().getDrawable(R.drawable.videobb_icon_share_press));
                ContextMenuItem properties = new ContextMenuItem(3, getString(R.string.videobb_properties),
                        activity.getResources().getDrawable(R.drawable.videobb_icon_profile));
                ContextMenuItem delete = new ContextMenuItem(4, getString(R.string.videobb_delete),
                        activity.getResources().getDrawable(R.drawable.videobb_icon_delete));
                menuDialog = new ContextMenuDialog(activity, LinearLayout.VERTICAL);
                menuDialog.addItem(play);
                menuDialog.addItem(share);
                menuDialog.addItem(properties);
                menuDialog.addItem(delete);

                // The tapped position is used directly as an index into videoItems, the list the
                // adapter was built with.
                final VideoItem selectedVideo = videoItems.get(position);

                final Uri uri = selectedVideo.getUri();

                menuDialog.setListener(new ContextMenuDialog.ContextMenuListener() {
                    @Override
                    public void onItemClick(ContextMenuDialog dialog, int button, int id) {
                        switch (id) {
                            case 1:
                                // Without the read-storage permission the player suggestion dialog
                                // is shown instead: its positive button requests the permission,
                                // and its negative button opens the video with a plain ACTION_VIEW
                                // intent.
                                if(AppConstants.hasPermission(activity,AppConstants.PERMISSION_READ_STORAGE)){
                                    try {
                                        Intent intent = new Intent(AppConstants.ACTION_PLAY_VIDEO);
                                        intent.setDataAndType(uri, getString(R.string.mine_type_video));
                                        // Request code 8 makes onActivityResult reload the list
                                        // when the player returns RESULT_OK; a failure to start,
                                        // such as no activity matching the intent, is only logged.
                                        startActivityForResult(intent, 8);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                else {
                                    buildPlayerSuggestDialog(activity, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            switch (i) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    AppConstants.requestPermission(activity,AppConstants.PERMISSION_READ_STORAGE);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, getString(R.string.mine_type_video));
                                                    // The same request code 8 is used here, so a reload
                                                    // can also follow this path.
                                                    startActivityForResult(intent, 8);
                                                    break;
                                            }
                                        }
                                    }).show();

                                }
                                break;
                            case 2:
                                PrefKeys.shareVideo(activity, uri);
                                break;
                            case 3:
                                // getPath yields a file path because loadVideos builds each item's
                                // URI with Uri.fromFile.
                                new PropertiesDialog(activity, new File(uri.getPath())).show();
                                break;
                            case 4:
                                FilePathDialog filePathDialog = new FilePathDialog(activity, uri.getPath());
                                filePathDialog.show();
                                break;
                        }
                    }
                });
                menuDialog.show(view);
            }
        });
        // The first load runs after the adapter is attached, so the notifyDataSetChanged at its
        // end updates a grid that already shows the adapter.
        loadVideos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_context, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // RESULT_OK is set before finish so the starting activity sees the same result as
                // when the user leaves with Back in onBackPressed.
                setResult(RESULT_OK);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Rebuilds videoItems on the calling thread: each file is probed for its format and, when
     * supported, opened with MediaMetadataRetriever to read its duration, so the work grows with
     * the number of files. If the folder does not exist, the method shows the empty-state text,
     * hides the grid and skips notifyDataSetChanged.
     */
    public void loadVideos() {

        // Clearing first keeps repeated calls, such as the one from onActivityResult, from adding
        // entries twice.
        videoItems.clear();
        File folder = PrefKeys.getVideoFolder();


        if(!folder.exists()){
            noVideoText.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {

            File[] listFile = folder.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read; that case
            // and an empty folder both fall through to the empty-state branch below.
            if (listFile != null && listFile.length > 0) {
                // Arrays.asList gives a fixed-size list backed by the array, which is enough here
                // because the list is only sorted, never resized.
                List<File> files = Arrays.asList(listFile);

                // newest files first
                Collections.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // Comparing f2 with f1 reverses the order: with f1 modified at 1000 ms and
                        // f2 at 2000 ms, compare returns a positive value, so f2 sorts first.
                        return Long.valueOf(f2.lastModified()).compareTo(
                                f1.lastModified());

                    }
                });

                if (!files.isEmpty()) {
                    for (File f : files) {
                        // Subdirectories, and files deleted since the listing was taken, are
                        // skipped.
                        if (f.exists() && f.isFile()) {
                            String videoPath = f.getAbsolutePath();
                            boolean isVideo = false;
                            // The duration stays 0 unless reading the metadata succeeds.
                            int clipDuration = 0;
                            try {
                                // Files that FileUtil.isHidden reports as hidden are left out,
                                // because isVideo stays false for them.
                                if (!FileUtil.isHidden(videoPath)) {
                                    VideoFormatDetector.VideoFormatInfo formatInfo;
                                    formatInfo = VideoFormatDetector.detect(videoPath);
                                    if (formatInfo != null) {
                                        int format = formatInfo.format;
                                        if (VideoFormatDetector.isSupported(format)) {
                                            isVideo = true;
                                            // isVideo is already true here, so if reading the
                                            // duration fails, for example parseInt on a null
                                            // result, the finally block still adds the item with
                                            // duration 0. The retriever is released either way.
                                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                            try {
                                                retriever.setDataSource(videoPath);
                                                clipDuration = Integer.parseInt(
                                                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                            } finally {
                                                retriever.release();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // A failure before isVideo is set, such as during format
                                // detection, leaves the file out of the list; the exception is
                                // only logged.
                                ex.printStackTrace();
                            } finally {
                                if (isVideo) {
                                    VideoItem item = new VideoItem(Uri.fromFile(f), null, true);
                                    item.setDuration(clipDuration);
                                    videoItems.add(item);
                                }
                            }
                        }
                    }
                }
            }

            // Visibility depends on the rebuilt list, so a folder holding only hidden or
            // unsupported files also shows the empty-state text.
            if (videoItems.isEmpty()) {
                noVideoText.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                noVideoText.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a reload, and 8 is the request code both play paths in the item
        // menu use; an error during the reload is logged rather than passed on.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8:
                    try {
                        loadVideos();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static, so it needs only an Activity. The single listener receives both buttons and tells
     * them apart by its which argument, BUTTON_POSITIVE or BUTTON_NEGATIVE, as the gallery's menu
     * does. The dialog is returned without being shown.
     */
    public static AlertDialog buildPlayerSuggestDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.videobb_dialog_suggest_videoplayer, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(contentView)
                .setPositiveButton(activity.getString(R.string.suggest_install_now), onClickListener)
                .setNegativeButton(activity.getString(R.string.suggest_later), onClickListener)
                .create();
        // The styling runs in onShow because an AlertDialog creates its buttons only when it is
        // shown, so getButton would return null if called right after create.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);

                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.ITALIC);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
            }
        });
        return dialog;
    }
}
