/*
 * Shows images in a ListBuddiesLayout of two lists, one with small items and one with tall items,
 * and deals URLs alternately between smallUrls and tallUrls. By default the URLs come from a POST
 * to the remote API. When the host activity reports remote loading off, they come from the files
 * in the save directory. Item clicks open a viewer activity with request code 8 when
 * openActivities is set and otherwise show a toast; a RESULT_OK return reloads the lists from
 * saved files and resets the layout. The public setters forward to listBuddies, so they only work
 * once onCreateView has run.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jpardogo.listbuddies.lib.views.ListBuddiesLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.WallpaperAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBMImageUri;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBViewImageActivityVideoBB;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBWallpaperActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AppLog;
import unnamed.ByteUtils;
import unnamed.Constants;
import unnamed.DefaultUrls;
import unnamed.Direction;
import unnamed.HttpHelper;
import unnamed.AppConstants;
import unnamed.ReadyCallback;
import unnamed.OpenActionType;
import cz.msebera.android.httpclient.Header;

public class VideoBBListBuddiesFragment extends Fragment implements ListBuddiesLayout.OnBuddyItemClickListener {
    private static final String TAG = VideoBBListBuddiesFragment.class.getSimpleName();

    /**
     * Built in onCreateView over smallUrls and tallUrls; code that changes those lists calls
     * notifyDataSetChanged afterwards.
     */
    private WallpaperAdapter smallAdapter;

    private WallpaperAdapter tallAdapter;

    ListBuddiesLayout listBuddies;

    /**
     * Pixel size loaded in onCreate; applyLayout uses it for both the gap and the divider height.
     */
    int margin;

    /**
     * Read from the arguments in onCreate; false when the argument is absent.
     */
    private boolean openActivities;

    int[] scrollFasterOptions;
    private TextView noPicView;
    Activity activity;
    /**
     * True by default; onCreateView overrides it when the host is VideoBBWallpaperActivity.
     */
    private boolean useRemote;
    private List<String> smallUrls;
    private List<String> tallUrls;
    /**
     * Images parsed from remote responses; loadImages appends to it and then deals all of its
     * entries into the two URL lists.
     */
    List<VideoBBMImageUri> images = new ArrayList<>();

    /**
     * Stores openActivities in the arguments Bundle under the OPEN_ACTIVITES key, which onCreate
     * reads back.
     */
    public static VideoBBListBuddiesFragment newInstance(boolean openActivities) {
        VideoBBListBuddiesFragment f = new VideoBBListBuddiesFragment();

        Bundle args = new Bundle();
        args.putBoolean(OpenActionType.OPEN_ACTIVITES.toString(), openActivities);

        f.setArguments(args);

        return f;
    }

    /**
     * The URL lists exist from construction, so onCreateView can hand them to the adapters whether
     * or not any were filled.
     */
    public VideoBBListBuddiesFragment() {
        super();
        this.smallUrls = new ArrayList<>();
        this.tallUrls = new ArrayList<>();
        this.useRemote = true; //wallpapers are remotely loaded by default
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openActivities = getArguments().getBoolean(OpenActionType.OPEN_ACTIVITES.toString(), false);

        margin = getResources().getDimensionPixelSize(R.dimen.default_margin_between_lists);

        /*initialize scroll-faster options*/
        scrollFasterOptions = getResources().getIntArray(R.array.scrollFaster);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.videobb_fragment_main, container, false);

        try {
            listBuddies = (ListBuddiesLayout) v.findViewById(R.id.list_buddies);
            // Starts with auto-scroll speed 0.
            listBuddies.setSpeed(0);
            
            noPicView = (TextView) v.findViewById(R.id.showNoPic);
            this.activity = getActivity();

            if (this.activity instanceof VideoBBWallpaperActivity) {
                /* get remote call status */
                this.useRemote = ((VideoBBWallpaperActivity) this.activity).isUseRemote();
            }

            // loadImages only sends the request; the lists are filled later in its success
            // callback.
            if (useRemote) { //wallpapers are remotely loaded
                /* fetch wallpapers using default category and subcategory */
                loadImages(
                        getActivity(),
                        Constants.DEFAULT_CATEGORY,
                        Constants.DEFAULT_SUBCATEGORY
                );
            } else { //wallpapers are loaded from the saved files
                /*get saved images*/
                File[] images = Constants.getSaveDir().listFiles();
                // Even indexes go to the small list and odd ones to the tall list, in listFiles
                // order, so five files give small 0, 2, 4 and tall 1, 3. A null or empty listing
                // shows the no-picture text instead.
                if (images != null && images.length > 0) {
                    for (int i = 0; i < images.length; i++) {
                        if (i % 2 == 0) {
                            smallUrls.add(Constants.FILE_URI_PREFIX + images[i].getAbsolutePath());
                        } else {
                            tallUrls.add(Constants.FILE_URI_PREFIX + images[i].getAbsolutePath());
                        }
                    }
                } else {
                    noPicView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapters are built after the try block from whatever the lists hold now; later fills
        // reach the screen through notifyDataSetChanged.
        smallAdapter = new WallpaperAdapter(getActivity(), getResources().getDimensionPixelSize(R.dimen.item_height_small), smallUrls);
        tallAdapter = new WallpaperAdapter(getActivity(), getResources().getDimensionPixelSize(R.dimen.item_height_tall), tallUrls);

        listBuddies.setAdapters(smallAdapter, tallAdapter);

        // Clicks come back to this fragment through onBuddyItemClicked.
        listBuddies.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onBuddyItemClicked(AdapterView<?> adapterView, View view, int listIndex, int index, long id) {
        try {
            // When the host is VideoBBWallpaperActivity, a refresh of its wallpapers is queued
            // with runWhenReady before the viewer opens.
            if (openActivities) {
                if (getActivity() instanceof VideoBBWallpaperActivity) {
                    final VideoBBWallpaperActivity wallpaperActivity = (VideoBBWallpaperActivity) getActivity();
                    wallpaperActivity.runWhenReady(new ReadyCallback() {
                        @Override
                        public void onReady() {
                            wallpaperActivity.refreshWallpapers();
                        }
                    });
                }

                /* open the current wallpaper */
                Intent intent = new Intent(getActivity(), VideoBBViewImageActivityVideoBB.class);
                // For local images, FILE_URI_PREFIX is cut off so the viewer gets a plain path,
                // e.g. the prefix followed by /x/a.jpg becomes /x/a.jpg. Request code 8 is the one
                // onActivityResult handles, and any exception here, such as a bad index, is only
                // printed.
                intent.putExtra("url", useRemote ? urlAt(listIndex, index) : urlAt(listIndex, index).substring(Constants.FILE_URI_PREFIX.length()));
                intent.putExtra(Constants.EXTRA_ONLINE, useRemote);
                startActivityForResult(intent, 8);
            } else {
                /* notify item clicks if activities are not opened */
                Resources res = getResources();
                Toast.makeText(
                        getActivity(),
                        res.getString(R.string.videobb_list) + ": " + listIndex + " "
                                + res.getString(R.string.videobb_position) + ": " + index,
                        Toast.LENGTH_SHORT
                ).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return for request 8 reloads. The lists are then rebuilt from saved
        // files even when the images came from the API, and they are cleared first so entries are
        // not added twice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8:
                    try {
                        smallUrls.clear();
                        tallUrls.clear();
                        /*get saved images*/
                        File[] images = Constants.getSaveDir().listFiles();
                        if (images != null && images.length > 0) {
                            for (int i = 0; i < images.length; i++) {
                                if (i % 2 == 0) {
                                    smallUrls.add(Constants.FILE_URI_PREFIX + images[i].getAbsolutePath());
                                } else {
                                    tallUrls.add(Constants.FILE_URI_PREFIX + images[i].getAbsolutePath());
                                }
                            }
                        } else {
                            noPicView.setVisibility(View.VISIBLE);
                        }

                        tallAdapter.notifyDataSetChanged();
                        smallAdapter.notifyDataSetChanged();
                        // applyLayout restores the default gap, speed, colours and divider,
                        // replacing anything set through the helper setters.
                        applyLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any listIndex other than 0 reads the tall list; an index past the end throws
     * IndexOutOfBoundsException.
     */
    private String urlAt(int listIndex, int index) {
        return listIndex == 0 ? smallUrls.get(index) : tallUrls.get(index);
    }

    /**********************
     *
     * Helper methods
     *
     *********************/

    public void setGap(int gap) {
        // These helper setters forward straight to listBuddies, which is null until onCreateView
        // has run.
        listBuddies.setGap(gap);
    }

    public void setSpeed(int speed) {
        listBuddies.setSpeed(speed);
    }

    public void setDividerHeight(int height) {
        listBuddies.setDividerHeight(height);
    }

    public void setGapColor(int color) {
        listBuddies.setGapColor(color);
    }

    public void setAutoScrollFaster(int option) {
        listBuddies.setAutoScrollFaster(option);
    }

    public void setManualScrollFaster(int option) {
        listBuddies.setManualScrollFaster(option);
    }

    public void setDividerDrawable(Drawable drawable) {
        listBuddies.setDivider(drawable);
    }

    public void setOpenActivities(Boolean openActivities) {
        // Read on the next item click.
        this.openActivities = openActivities;
    }

    /**
     * Resets listBuddies to margin, 0, margin, the frame colour, the right and left options from
     * scrollFaster, and the default divider drawable.
     */
    public void applyLayout() {
        // Each setter returns the layout, which lets the calls chain; margin and
        // scrollFasterOptions come from onCreate.
        listBuddies
                .setGap(margin)
                .setSpeed(0)
                .setDividerHeight(margin)
                .setGapColor(getResources().getColor(R.color.frame))
                .setAutoScrollFaster(scrollFasterOptions[Direction.RIGHT.index()])
                .setManualScrollFaster(scrollFasterOptions[Direction.LEFT.index()])
                .setDivider(getResources().getDrawable(R.drawable.videobb_divider));
    }

    /***
     * Wallpaper download methods
     */
    public void loadImages(Activity activity, String category, String subCategory) {

        // Without a network connection nothing is sent and the lists stay as they are.
        if (AppConstants.isConnected(activity)) {  /* has network */
            RequestParams params = new RequestParams();
            params.put(Constants.PARAM_CATEGORY, category);
            params.put(Constants.PARAM_SUBCATEGORY, subCategory);

            HttpHelper.post(
                    Constants.API_URL,
                    params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            try {
                                // The body is decoded as UTF-8 and parsed only when the status is
                                // 200 and the text has no "fail" substring. Otherwise parsing is
                                // skipped, but the default URLs below are still added.
                                String content = ByteUtils.toText(responseBody, "UTF-8");

                                if (statusCode == 200 && !content.contains("fail")) {
                                    VideoBBMImageUri videoBBImage;
                                    JSONArray arrayData = new JSONArray(content);
                                    if (arrayData.length() > 0) {
                                        for (int i = 0; i < arrayData.length(); i++) {
                                            // Each object's id is stored as the full URL. Ids
                                            // containing one of the four listed words also get a
                                            // thumbnail URL with Original replaced by Thumb, e.g.
                                            // Frame/Original/a.png gives Frame/Thumb/a.png.
                                            String id = arrayData.getJSONObject(i).getString("id");
                                            if (id.contains("Frame") || id.contains("Fame")
                                                    || id.contains("Overlay") || id.contains("Wallpaler")) {
                                                videoBBImage = new VideoBBMImageUri(id, id.replace("Original", "Thumb"));
                                            } else {
                                                videoBBImage = new VideoBBMImageUri(id, id);
                                            }
                                            images.add(videoBBImage);
                                        }
                                    }
                                }
                                // Uses the same even/odd split as the local files, applied to
                                // every entry in images.
                                for (int i = 0; i < images.size(); i++) {
                                    if (i % 2 == 0) {
                                        smallUrls.add(images.get(i).getUrlFull());
                                    } else {
                                        tallUrls.add(images.get(i).getUrlFull());
                                    }
                                }
                                
                                // Default URLs are added after the fetched ones, so each list ends
                                // with them.
                                smallUrls.addAll(Arrays.asList(DefaultUrls.SMALL_URLS));
                                tallUrls.addAll(Arrays.asList(DefaultUrls.TALL_URLS));
                                
                                noPicView.setVisibility(View.GONE);

                                smallAdapter.notifyDataSetChanged();
                                tallAdapter.notifyDataSetChanged();

                                // Connectivity is checked again after the lists are filled, and a
                                // notice is shown if the connection is gone.
                                if (!AppConstants.isConnected(VideoBBListBuddiesFragment.this.activity)) {
                                    Constants.showNoNetwork(VideoBBListBuddiesFragment.this.activity);
                                }
                            } catch (JSONException jsonException) {
                                // A JSON or decoding error is printed and skips the default URLs
                                // and the adapter refresh.
                                jsonException.printStackTrace();
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(
                                int statusCode,
                                Header[] headers,
                                byte[] responseBody,
                                Throwable error) {
                            // Failures are only logged, and the lists keep whatever they held.
                            AppLog.error(TAG, "getData onFailure: " + error.getMessage());
                        }
                    }
            );
        }
    }
}
