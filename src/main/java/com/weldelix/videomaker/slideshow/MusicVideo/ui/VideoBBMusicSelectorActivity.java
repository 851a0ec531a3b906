/*
 * Lets the user pick music from tabs built by PagerAdapterMusic in a ViewPager, with the TabLayout
 * bound to the same pager. The toolbar's search view sends each query change and submit to
 * filterMusic. The "show all" item sends an empty string. filterMusic passes the text on only when
 * the current fragment is a UserMusicFragment. A result from request 11 with RESULT_OK is passed
 * back unchanged as this activity's own result, and the activity then finishes.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.PagerAdapterMusic;
import com.weldelix.videomaker.slideshow.MusicVideo.fragments.UserMusicFragment;

import unnamed.ScreenCallback;

public class VideoBBMusicSelectorActivity extends VideoBBBaseActivity
{

    protected Toolbar toolbar;
    ViewPager viewPager;

    TabLayout tabLayout;
    /**
     * Holds this same activity; it is passed as the context argument to UserMusicFragment.filter.
     */
    VideoBBMusicSelectorActivity musicSelector;
    private SearchView searchView;
    private PagerAdapterMusic pagerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobb_activity_music_selector);
        musicSelector = this;
        initViews();
        setupPager();
        // No screen callback is used on this screen.
        setScreenCallback((ScreenCallback) null);
    }

    private void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    }

    private void setupPager()
    {
        pagerAdapter = new PagerAdapterMusic(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tab titles and count come from the pager adapter, so it must be set before
        // setupWithViewPager.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The index is the back stack depth minus one, or the shown page when the back stack is empty.
     * For example, a depth of 2 picks getFragments().get(1). Returns null only when getFragments() returns
     * null.
     */
    private Fragment getCurrentFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        final int count = fm.getBackStackEntryCount();

        if (fm.getFragments() != null)
        {
            // The lookup uses the back stack depth even though the fragments list can also hold
            // the pager's pages. For example, with depth 0 and page 1 shown, it returns
            // getFragments().get(1).
            return fm.getFragments().get(count > 0 ? count - 1 : viewPager.getCurrentItem());
        }
        else
        {
            return null;
        }
    }

    public void filterMusic(final String text)
    {
        // getCurrentFragment is called again for the cast. Any other fragment type, or null,
        // ignores the text.
        if (getCurrentFragment() instanceof UserMusicFragment)
        {
            ((UserMusicFragment) getCurrentFragment()).filter(musicSelector, text);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Only request 11 with RESULT_OK forwards its data and closes this screen; other codes
            // are just logged.
            case 11:
                if (resultCode == RESULT_OK)
                {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                Log.d("TAG", "onActivityResult");
                break;
        }
    }

    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.select_options, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_filter);
        searchView = (SearchView) searchMenuItem.getActionView();
        // If the menu item has no action view, search is not wired up, but the menu is still
        // shown.
        if (searchView != null)
        {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange(final String newText)
                {
                    // Filtering runs on every keystroke as well as on submit, and both report the
                    // event as handled.
                    filterMusic(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(final String query)
                {
                    filterMusic(query);
                    return true;
                }
            });
        }
        return true;
    }

    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Recording is always hidden, and "show all" is always visible and enabled.
        menu.findItem(R.id.action_about).setVisible(true);
        menu.findItem(R.id.action_record).setVisible(false);
        menu.findItem(R.id.action_show_all_audio).setVisible(true);
        menu.findItem(R.id.action_show_all_audio).setEnabled(true);
        return true;
    }

    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.action_about)
        {
            // The about item opens VideoBBAudioEditActivityVideoBB through its static start
            // method.
            VideoBBAudioEditActivityVideoBB.start(this);
            return true;
        }

        // The record item is hidden but still consumed, with no action.
        if (item.getItemId() == R.id.action_record)
        {
            return true;
        }
        else if (item.getItemId() == R.id.action_show_all_audio)
        {
            // An empty filter string is sent so the current list shows all of its items again.
            filterMusic("");
            return true;
        }
        // Returning false leaves any other item unhandled.
        return false;
    }
}
