/*
 * Lists music URLs fetched from the server, each mapped to a local file in MUSIC_DIR by its last
 * path segment. Whether that file exists decides every action: a tap picks the file or downloads
 * it, and the context menu offers choosing and editing only for files that exist. The url list is
 * shared with OnlineMusicAdapter, and selectedPath carries the context-menu row to the item
 * handler.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.OnlineMusicAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBAudioEditActivityVideoBB;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import unnamed.Constants;
import unnamed.HttpHelper;
import unnamed.StoragePaths;

/**
 * The tracks of the server's music list. A tap downloads a track to MUSIC_DIR, or picks it once
 * it is there; a downloaded row's options menu picks it or opens it in the audio editor.
 */
public class OnlineMusicFragment extends Fragment {
    private static final String CATEGORY_MUSIC = "Music";
    /**
     * Filled by loadList and read by the adapter, which was handed this same list; a row's
     * position indexes into it.
     */
    private final ArrayList<String> urls = new ArrayList<>();
    private OnlineMusicAdapter adapter;
    /**
     * Local path of the row whose context menu was opened last, read when a menu item is picked.
     */
    private String selectedPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.videobb_fragment_music, container, false);
        adapter = new OnlineMusicAdapter(this, getActivity(), urls);
        list.setAdapter(adapter);
        registerForContextMenu(list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = localFile(urls.get(position));
                if (file.exists())
                    UserMusicFragment.choose(getActivity(), file);
                else
                    download(urls.get(position), file);
            }
        });
        loadList();
        return list;
    }

    /**
     * Sets the path that onContextItemSelected acts on; opening the context menu overwrites it.
     */
    public void setSelectedPath(String path) {
        selectedPath = path;
    }

    private static File localFile(String url) {
        // MUSIC_DIR is followed directly by the URL's last segment, so a URL ending in
        // /tracks/rain.mp3 maps to MUSIC_DIR plus rain.mp3. Two URLs with the same file name share
        // one file.
        return new File(StoragePaths.MUSIC_DIR + Uri.parse(url).getLastPathSegment());
    }

    // The reply is a JSON array of {"id": path under FILE_PREFIX}.
    private void loadList() {
        RequestParams params = new RequestParams();
        params.put(Constants.PARAM_CATEGORY, CATEGORY_MUSIC);
        // The POST carries the category parameter set to Music, and the callbacks update the
        // adapter afterwards.
        HttpHelper.post(Constants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8; any decode or JSON error is printed and the
                    // adapter is not notified.
                    JSONArray response = new JSONArray(new String(responseBody, "UTF-8"));
                    adapter.clear();
                    for (int i = 0; i < response.length(); i++)
                        urls.add(Constants.FILE_PREFIX + response.getJSONObject(i).getString("id"));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The toast shows the fail text followed by the error's string form.
                Toast.makeText(getActivity(), getString(R.string.videobb_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // A failed download leaves no file, so the row still offers the download.
    private void download(String url, File file) {
        Toast.makeText(getActivity(), R.string.videobb_downloading, Toast.LENGTH_SHORT).show();
        HttpHelper.get(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Rebinding the rows lets them show that the file now exists.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                // deleteTargetFile removes the partly written file.
                deleteTargetFile();
                Toast.makeText(getActivity(), getString(R.string.videobb_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // A long press on a row also lands here, so the row's path is taken from the menu info.
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        selectedPath = localFile(urls.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position)).getPath();
        if (new File(selectedPath).exists()) {
            // Rows not yet downloaded get no items.
            menu.add(0, 1, 0, R.string.music_choose);
            menu.add(0, 2, 0, R.string.videobb_edit);
        }
    }

    // The editor runs under the selector's own request 11, whose OK result closes the selector.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item 1 picks the track; any other item, item 2 here, opens the editor.
        if (item.getItemId() == 1) {
            UserMusicFragment.choose(getActivity(), new File(selectedPath));
        } else {
            // The result goes to the activity's onActivityResult with request 11, not to this
            // fragment's, and the data Uri is the bare file path.
            getActivity().startActivityForResult(new Intent(getActivity(), VideoBBAudioEditActivityVideoBB.class)
                    .setData(Uri.parse(selectedPath)), 11);
        }
        return true;
    }
}
