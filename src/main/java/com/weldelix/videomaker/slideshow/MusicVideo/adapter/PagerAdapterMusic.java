/*
 * Two-tab music pager. Titles come from the tab_music_titles string array; position 0 creates
 * UserMusicFragment and position 1 creates OnlineMusicFragment.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.fragments.OnlineMusicFragment;
import com.weldelix.videomaker.slideshow.MusicVideo.fragments.UserMusicFragment;

public class PagerAdapterMusic extends FragmentPagerAdapter {
    String[] titles;

    public PagerAdapterMusic(Context context, FragmentManager fm) {
        super(fm);
        titles = context.getResources().getStringArray(R.array.tab_music_titles);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The count follows the array length, but getItem only builds positions 0 and 1. The array
        // must therefore hold two titles, since any other position returns null.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;

        switch (position) {
            case 0:
                frag = new UserMusicFragment();
                break;
            case 1:
                frag = new OnlineMusicFragment();
                break;
        }
        return frag;
    }
}
