/*
 * Scans for audio files by extension into files, then fills shown and the ArrayAdapter with the
 * names that match a filter. shown and the adapter rows stay index-aligned, so a tap's position
 * picks the right File. choose ends the hosting screen with the track's Uri and is also used by
 * OnlineMusicFragment.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.StoragePaths;

/**
 * The music files on the device: first the app's music folder (the bundled, downloaded and cut
 * tracks), then the audio files elsewhere on external storage outside hidden folders. A tap picks
 * the track.
 */
public class UserMusicFragment extends Fragment {
    /**
     * Every audio file found, in scan order. It is cleared before each scan, so a recreated view
     * does not list files twice.
     */
    private final ArrayList<File> files = new ArrayList<>();
    private final ArrayList<File> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.videobb_fragment_music, container, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(getActivity(), shown.get(position));
            }
        });
        files.clear();
        findAudio(new File(StoragePaths.MUSIC_DIR));
        findAudio(Environment.getExternalStorageDirectory());
        filter(getActivity(), "");
        return list;
    }

    // The app folder is skipped here, as its music folder is listed first.
    private void findAudio(File dir) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        // File sorts by path name, so each folder's entries come out in name order.
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                // APP_DIR must end with a separator for this test to match, since a separator is
                // appended to the folder path.
                if (!f.getName().startsWith(".") && !StoragePaths.APP_DIR.equals(f.getPath() + "/"))
                    findAudio(f);
            } else if (f.getName().matches("(?i).+\\.(mp3|m4a|aac|wav|ogg)")) {
                // Reached for names like Song.MP3: (?i) makes the extension case-insensitive, and
                // .+ needs at least one character before the dot.
                files.add(f);
            }
        }
    }

    /** Shows the tracks whose name holds text, in any case. An empty text shows them all. */
    public void filter(Activity selector, String text) {
        shown.clear();
        adapter.clear();
        for (File f : files) {
            // Both sides are lower-cased, so "rain" matches Rain.mp3.
            if (f.getName().toLowerCase().contains(text.toLowerCase())) {
                shown.add(f);
                adapter.add(f.getName());
            }
        }
    }

    /** Closes the screen with RESULT_OK and a data Uri whose path is the track's. */
    public static void choose(Activity screen, File track) {
        // Uri.fromFile gives a Uri with the file scheme.
        screen.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(track)));
        screen.finish();
    }
}
