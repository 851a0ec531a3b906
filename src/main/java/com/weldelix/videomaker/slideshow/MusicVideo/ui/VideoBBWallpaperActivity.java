/*
 * Hosts the wallpaper list screen, optionally full screen according to a stored preference. When
 * content may be shown, it sets the action bar title from the intent's EXTRA_ONLINE flag and adds
 * the list fragment on first creation. Menu items reset the layout, toggle the activities option,
 * toggle the customize fragment through switchFragment, or open the info screen. The customize
 * fragment calls back through CustomizeListener, and each value is forwarded to the list fragment
 * when that fragment is attached. Shared preferences are cleared by reset and on a final destroy.
 * Interstitial ads are loaded and shown by branches chosen from the configured ad mode.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.fragments.VideoBBCustomizeFragment;
import com.weldelix.videomaker.slideshow.MusicVideo.fragments.VideoBBListBuddiesFragment;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AdSettings;
import unnamed.FragmentType;
import unnamed.PrefsUtil;
import unnamed.Constants;

public class VideoBBWallpaperActivity extends VideoBBBaseActivity implements VideoBBCustomizeFragment.CustomizeListener {
    String className2 = this.getClass().getName();
    /**
     * This screen's own interstitial, separate from the inherited interstitialAd used in house
     * mode; it stays null unless loadInterstitialAd ran.
     */
    private InterstitialAd ownInterstitialAd;
    /**
     * Passed to the list fragment when it is created, mirrored by the menu item's check mark and
     * flipped by toggleActivities.
     */
    private boolean showActivities = true;
    private boolean useRemote = true;
    /**
     * Never changed in this class, so loadAdIfNeeded is gated only by the ad's own state.
     */
    private boolean adsEnabled = true;

    public VideoBBWallpaperActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or it throws.
        boolean fullscreen = PrefsUtil.getBoolean(Constants.PREF_FULLSCREEN, false);
        if (fullscreen) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        this.setContentView(R.layout.videobb_activity_wallpaper);
        this.initViews(null);
        // The own interstitial is loaded only in ADMOB or MIXED mode; in HOUSE mode
        // ownInterstitialAd stays null and showAdIfReady skips the ADMOB branch.
        if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_ADMOB) || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_MIXED)) {
            this.loadInterstitialAd();
        }

        // When canShowContent is false, neither the title nor the list fragment is set up and the
        // screen stays empty.
        if (AppConstants.canShowContent(this)) {
            // Extras are required here; a missing EXTRA_ONLINE reads as false through
            // Bundle.getBoolean, which selects saved-wallpaper mode, unlike the viewer's default
            // of true.
            this.setUseRemote(this.getIntent().getExtras().getBoolean(Constants.EXTRA_ONLINE));
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    actionBar = this.getActionBar();
                    if (this.isUseRemote()) {
                        actionBar.setTitle(this.getResources().getString(R.string.videobb_activity_wallpaper));
                        actionBar.setSubtitle(this.getResources().getString(R.string.videobb_subtitle_wallpaper));
                    } else {
                        actionBar.setTitle(this.getResources().getString(R.string.videobb_activity_detail_gallery));
                        // In saved mode the subtitle shows the save folder, the same one the
                        // viewer's save action writes to.
                        actionBar.setSubtitle(Constants.getSaveDir().getPath());
                    }
                }
            }

            // Added only on first creation; after recreation the fragment manager restores the
            // fragment, and adding it again would give a duplicate.
            if (savedInstanceState == null) {
                this.switchFragment(VideoBBListBuddiesFragment.newInstance(this.showActivities), FragmentType.LIST_BUDDIES, false);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_main_wall, menu);
        // The check mark mirrors showActivities, which toggleActivities reads back to flip the
        // state.
        menu.findItem(R.id.action_open_activities).setChecked(this.showActivities);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case runs its action and then still returns the superclass result; home also
        // triggers onBackPressed.
        switch(item.getItemId()) {
            case R.id.action_reset:
                this.resetWallpaper();
                break;
            case R.id.action_open_activities:
                this.toggleActivities(item);
                break;
            case R.id.action_customize:
                this.switchFragment(VideoBBCustomizeFragment.newInstance(), FragmentType.CUSTOMIZE, true);
                break;
            case R.id.action_about:
                this.openActivity(VideoBBInfoActivityVideoBB.class);
                break;
            case android.R.id.home:
                this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void openActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        this.startActivity(intent);
    }

    // hides a visible fragment of this type, shows a hidden one, or adds a new one
    private void switchFragment(Fragment fragment, FragmentType type, boolean addToBackStack) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragmentByTag = this.findFragment(type);
        // The test reduces to "found and not hidden". For example, the first customize tap adds
        // the fragment with a back stack entry, a second tap while it is visible hides it and pops
        // the back stack, and a hidden one is shown again.
        if (fragmentByTag != null && (fragmentByTag == null || !fragmentByTag.isHidden())) {
            transaction.hide(fragmentByTag);
            fm.popBackStack();
        } else if (fragmentByTag != null) {
            transaction.show(fragmentByTag);
        } else {
            // The tag type.toString() is the key that findFragment looks up.
            transaction.add(R.id.container, fragment, type.toString());
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
        }

        transaction.commit();
    }

    private Fragment findFragment(FragmentType type) {
        FragmentManager fm = this.getSupportFragmentManager();
        return fm.findFragmentByTag(type.toString());
    }

    /**
     * Each CustomizeListener setter forwards its value to the list fragment if one is attached;
     * otherwise the value is dropped.
     */
    @Override
    public void setSpeed(int value) {
        VideoBBListBuddiesFragment listFragment = this.getListFragment();
        if (listFragment != null) {
            listFragment.setSpeed(value);
        }

    }

    @Override
    public void setGap(int value) {
        VideoBBListBuddiesFragment listFragment = this.getListFragment();
        if (listFragment != null) {
            listFragment.setGap(value);
        }

    }

    /**
     * The fill gap value is applied as the list fragment's gap colour.
     */
    @Override
    public void setFillGap(int value) {
        VideoBBListBuddiesFragment listFragment = this.getListFragment();
        if (listFragment != null) {
            listFragment.setGapColor(value);
        }

    }

    @Override
    public void setDividerDrawable(Drawable drawable) {
        VideoBBListBuddiesFragment listFragment = this.getListFragment();
        if (listFragment != null) {
            listFragment.setDividerDrawable(drawable);
        }

    }

    @Override
    public void setDivHeight(int value) {
        VideoBBListBuddiesFragment listFragment = this.getListFragment();
        if (listFragment != null) {
            listFragment.setDividerHeight(value);
        }

    }

    /**
     * Auto scroll maps to setAutoScrollFaster, and manual scroll (setScroll below) maps to
     * setManualScrollFaster.
     */
    @Override
    public void setAutoScroll(int value) {
        VideoBBListBuddiesFragment listFragment = this.getListFragment();
        if (listFragment != null) {
            listFragment.setAutoScrollFaster(value);
        }

    }

    @Override
    public void setScroll(int value) {
        VideoBBListBuddiesFragment listFragment = this.getListFragment();
        if (listFragment != null) {
            listFragment.setManualScrollFaster(value);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PrefsUtil.clear() runs when the screen closes, but not on recreation after a
        // configuration change.
        if (!this.isChangingConfigurations()) {
            this.clearPreferences();
        }
    }

    /**
     * Applies the list layout, clears the stored preferences, then refreshes an attached customize
     * fragment; with no list fragment nothing happens, not even the clearing.
     */
    private void resetWallpaper() {
        VideoBBListBuddiesFragment listFragment = this.getListFragment();
        if (listFragment != null) {
            listFragment.applyLayout();
            this.clearPreferences();
            VideoBBCustomizeFragment customizeFragment = (VideoBBCustomizeFragment)this.findFragment(FragmentType.CUSTOMIZE);
            if (customizeFragment != null) {
                customizeFragment.refresh();
            }
        }

    }

    private void clearPreferences() {
        PrefsUtil.clear();
    }

    /**
     * The new state is the opposite of the item's current check, e.g. checked becomes false and is
     * passed to the list fragment; the false return value is ignored by onOptionsItemSelected.
     */
    public boolean toggleActivities(MenuItem item) {
        this.showActivities = !item.isChecked();
        item.setChecked(this.showActivities);
        VideoBBListBuddiesFragment listFragment = this.getListFragment();
        if (listFragment != null) {
            listFragment.setOpenActivities(this.showActivities);
        }

        return false;
    }

    private VideoBBListBuddiesFragment getListFragment() {
        return (VideoBBListBuddiesFragment)this.findFragment(FragmentType.LIST_BUDDIES);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.overridePendingTransition(0, 0);
    }

    public void setUseRemote(boolean useRemote) {
        this.useRemote = useRemote;
    }

    /** True lists the server's wallpapers, false the saved ones, as EXTRA_ONLINE said. */
    public boolean isUseRemote() {
        return this.useRemote;
    }

    /** Run as the viewer opens: shows this screen's interstitial when one is due. */
    public void refreshWallpapers() {
        this.showAdIfReady();
    }

    public void loadInterstitialAd() {
        // Creates the ad with its unit ID and requests the first load; the listener is attached
        // after that request.
        this.ownInterstitialAd = new InterstitialAd(this);
        this.ownInterstitialAd.setAdUnitId(AppConstants.INTERSTITIAL_AD_UNIT_ID);
        this.loadAdIfNeeded();
        this.ownInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after the ad closes lets a later showAdIfReady find a loaded ad.
                VideoBBWallpaperActivity.this.loadAdIfNeeded();
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // For any failure code but a network error, showInterstitial is called.
                if (errorCode != AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    VideoBBWallpaperActivity.this.showInterstitial();
                }

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Map<String, Object> eventValue = new HashMap();
                eventValue.put(AppConstants.EVENT_AD_OPENED, 1);
                // Reports the opening to AppsFlyer with a count of 1 under the EVENT_AD_OPENED
                // key.
                AppsFlyerLib.getInstance().trackEvent(VideoBBWallpaperActivity.this.activity, AppConstants.EVENT_AD_OPENED, eventValue);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    public void loadAdIfNeeded() {
        // Skips the request when the ad is absent, ads are disabled, or a load is running or
        // finished, so requests never overlap.
        if (this.ownInterstitialAd != null && this.adsEnabled && !this.ownInterstitialAd.isLoading() && !this.ownInterstitialAd.isLoaded()) {
            this.ownInterstitialAd.loadAd(AppConstants.buildAdRequest(this.activity));
        }

    }

    /**
     * In ADMOB mode, and only when canShowAd allows, it shows the loaded own ad or else calls
     * scheduleInterstitial(166); the HOUSE and MIXED modes take the branches below.
     */
    public void showAdIfReady() {
        if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_ADMOB) && this.ownInterstitialAd != null) {
            if (AppConstants.canShowAd(this.activity)) {
                if (this.ownInterstitialAd.isLoaded()) {
                    this.ownInterstitialAd.show();
                } else {
                    this.scheduleInterstitial(166);
                }
            }
        } else if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_HOUSE) && this.interstitialAd != null) {
            // Base mode checks the inherited interstitialAd, not ownInterstitialAd.
            this.scheduleInterstitial(0);
        } else if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_MIXED) && AppConstants.canShowAd(this.activity)) {
            try {
                // randomly picks the delayed ad or this screen's interstitial
                if (this.random.nextInt(2) == 1) {
                    this.scheduleInterstitial(0);
                } else if (this.ownInterstitialAd != null && this.ownInterstitialAd.isLoaded()) {
                    this.ownInterstitialAd.show();
                } else {
                    this.scheduleInterstitial(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
