/*
 * Runs the app's home screen: it wires the action buttons, a right-side menu, a horizontal "more
 * apps" strip and the ad flow. In onCreate, when launch is allowed, it sets up the views, fetches
 * the app list and, in ADMOB or MIXED mode, loads an interstitial. The exit dialog, launch ad and
 * first-launch flag are set up for every launch. Media picked under request 13 goes to VideoBBMain
 * through startVideoMaker. Ad display is funnelled through showInterstitialAd, which picks between
 * the interstitial and the base class's full ad by AdSettings mode. The fields adsEnabled and
 * exiting tie the exit path to that ad logic.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.entertaiment.mediaselect.MediaOptions;
import com.entertaiment.mediaselect.MediaPickerActivity;
import com.entertaiment.mediaselect.bean.VideoItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;
import com.selnolor.entertaiment.ui.AdGui;
import com.selnolor.entertaiment.ui.AppState;
import com.selnolor.entertaiment.ui.ExitAdDialog;
import com.selnolor.entertaiment.ui.LoadingAds;
import com.selnolor.entertaiment.ui.ToastHelper;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AdSettings;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppConstants;
import unnamed.Constants;
import unnamed.MoreAppItem;
import unnamed.MoreAppsAdapter;
import unnamed.MoreAppsRequest;
import unnamed.MoreAppsResponse;
import unnamed.RateDialog;
import unnamed.ReadyCallback;
import unnamed.ScreenCallback;
import unnamed.StartupHelper;
import unnamed.StartupOption;

public class VideoBBLauchScreenActivityVideoBB extends VideoBBBaseActivity implements ScreenCallback, View.OnClickListener{
    /**
     * Used only by the offline exit path in onBackPressed: true after the first press. onResume
     * and onClick reset it, so the two presses must come with no click and no resume between them.
     */
    public boolean backPressedOnce = false;
    /**
     * Filled from the picker's "image_uris" extra in onActivityResult and passed on under the same
     * key by startVideoMaker.
     */
    ArrayList<VideoItem> selectedImageUris = new ArrayList<VideoItem>();
    private LinearLayout moreAppButton, wallpaperButton, galleryButton, createVideoButton;
    private InterstitialAd interstitialAd;
    private PlusOneButton plusOneButton;
    private RecyclerView moreAppsList;
    private MoreAppsAdapter moreAppsAdapter;
    private ExitAdDialog adDialog;
    /**
     * When false, requestAdLoad does nothing. The exit dialog's onExit clears it so that no new
     * interstitial load starts while the activity finishes.
     */
    private boolean adsEnabled = true;
    /**
     * Set on both exit paths. In MIXED mode, showInterstitialAd then shows the full ad instead of
     * the interstitial.
     */
    private boolean exiting = false;
    /**
     * Read from AdSettings in onCreate; it decides whether the launch ad is sure or left to
     * chance.
     */
    private boolean showLaunchAd = true;

    // Navigation drawer:
    private ImageView menuChooserButton;
    private ResideMenu resideMenu;

    private ResideMenuItem homeMenuItem;
    private ResideMenuItem rateMenuItem;
    private ResideMenuItem settingMenuItem;
    private ResideMenuItem moreMenuItem;
    private ResideMenuItem aboutMenuItem;
    private ResideMenuItem feedbackMenuItem;
    private ResideMenuItem shareMenuItem;
    private ResideMenuItem updateMenuItem;
    /**
     * Both callbacks are empty; the listener is attached in setupResideMenu.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    /**
     * Back is handled in three ways. An open side menu is closed. When connected, the exit dialog
     * is shown; its ads are chosen and loaded again only while adDialog.getLoaded() is false. When
     * offline, the app needs two presses to exit: the first shows a toast and the second leaves.
     */
    @Override
    public void onBackPressed() {
        // if menu open,close menu
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else if (AppConstants.isConnected(activity)) {
            if (!adDialog.getLoaded()) {
                adDialog.selectAdMode();
                adDialog.setListener(new ExitAdDialog.ActionListener() {
                    @Override
                    public void onExit() {
                        adsEnabled = false;
                        exiting = true;
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        showBanner();
                    }

                    @Override
                    public void onMore() {
                        showBanner();
                    }
                });
                adDialog.show();
                hideBanner();
            } else {
                // Ads already loaded are shown as they are, with the listener set before.
                adDialog.show();
                hideBanner();
            }
        } else {
            // The first offline press only shows the toast. Any press after that, with no reset in
            // between, exits through super.onBackPressed.
            if (!backPressedOnce) {
                backPressedOnce = true;
                Toast.makeText(this, getString(R.string.backpress_toast), Toast.LENGTH_SHORT).show();
            } else if (backPressedOnce) {
                exiting = true;
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // adDialog is built in onCreate even when launch is not allowed, so it exists here.
        adDialog.destroyAds();
        super.onDestroy();
    }

    /**
     * Starts one entrance animation on each of the four menu layouts: two grow from the top, one
     * slides in from the right and one from the left.
     */
    public void animateMenuEntrance() {
        Animation grow = AnimationUtils.loadAnimation(activity, R.anim.entertaiment_grow_from_top);
        findViewById(R.id.layout_menu_1).startAnimation(grow);
        Animation grow_2 = AnimationUtils.loadAnimation(activity, R.anim.entertaiment_grow_from_top);
        findViewById(R.id.layout_menu_2).startAnimation(grow_2);
        Animation grow_3 = AnimationUtils.loadAnimation(activity, R.anim.videobb_slide_in_right_1500);
        findViewById(R.id.layout_menu_6).startAnimation(grow_3);
        Animation grow_4 = AnimationUtils.loadAnimation(activity, R.anim.videobb_slide_in_left_1500);
        findViewById(R.id.layout_menu_5).startAnimation(grow_4);
    }

    /**
     * Hides the strip when the shared AppState.apps list is empty. Otherwise it shows the strip
     * and hands the same list object to the adapter.
     */
    public void updateMoreAppsList() {
        if (!AppState.apps.isEmpty()) {
            moreAppsList.setVisibility(View.VISIBLE);
            moreAppsAdapter.setApps(AppState.apps);
        } else {
            moreAppsList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobb_activity_launch);
        // When launch is not allowed, none of the views, listeners, ad loading or side menu below
        // are set up. The first-launch flag, the exit dialog and the launch-ad steps after this
        // block still run.
        if (AppConstants.isLaunchAllowed(this)) {
            setScreenCallback(this);
            // The interstitial is created only in ADMOB or MIXED mode. In any other mode
            // interstitialAd stays null, and the code that reads it checks for null.
            runWhenReady(new ReadyCallback() {
                public void onReady() {
                    if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_ADMOB) ||
                            AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_MIXED)) {
                        loadInterstitialAd();
                    }
                }
            });
            // Cleared before the fetch. The fetch sets it back to true only when the response
            // lists this app's own package with a non-empty ad mode.
            AppState.inProgress = false;
            // force is true, so the list is requested even if AppState.apps already holds entries.
            fetchMoreApps(activity, true);
            StartupHelper.setup(activity, false);
            // initial value
            StartupHelper.apply(this, StartupOption.DEFAULT);
            adsEnabled = true;
            moreAppButton = (LinearLayout) findViewById(R.id.btn_more_app);
            wallpaperButton = (LinearLayout) findViewById(R.id.btn_view_wallpaper);
            galleryButton = (LinearLayout) findViewById(R.id.btn_show_gallery);

            menuChooserButton = (ImageView) findViewById(R.id.btn_menu_chooser);

            createVideoButton = (LinearLayout) findViewById(R.id.btn_create_video);
            plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

            // The strip scrolls sideways. It shares its adapter with updateMoreAppsList, which
            // fills it later.
            moreAppsList = (RecyclerView) findViewById(R.id.rv_more_app_sp);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            moreAppsList.setLayoutManager(layoutManager);
            moreAppsList.setHasFixedSize(true);
            moreAppsAdapter = new MoreAppsAdapter(activity);
            moreAppsList.setAdapter(moreAppsAdapter);

            createVideoButton.setOnClickListener(this);
            galleryButton.setOnClickListener(this);
            wallpaperButton.setOnClickListener(this);
            moreAppButton.setOnClickListener(this);
            menuChooserButton.setOnClickListener(this);

            animateMenuEntrance();
            // Must run before any click reaches onClick or back reaches onBackPressed, because
            // both use resideMenu.
            setupResideMenu();

            // The banner is shown only when online at creation. The exit dialog's callbacks and
            // skip callback show it again later.
            if (AppConstants.isConnected(this)) {
                showBanner();
            } else {
                hideBanner();
            }
        }
        AppConstants.setFirstLaunch(activity, false);
        // Built on every launch, outside the launch check, because onBackPressed, onResume,
        // onDestroy and the fetch callbacks all use it. Skipping the dialog shows the banner
        // again.
        adDialog = new ExitAdDialog(this, true, new ExitAdDialog.SkipCallback() {
            @Override
            public void onSkip() {
                showBanner();
            }
        });
        showLaunchAd = AdSettings.getInstance().shouldShowLaunchAd();
        // A launch ad needs a connection and an ad mode other than OFF. A scheduled ad also turns
        // the shouldShowLaunchAd setting off, so the next launch falls to the chance branch.
        if (AppConstants.isConnected(activity) && !AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_OFF)) {
            if (showLaunchAd) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdSettings.getInstance().setShowLaunchAd(false);
                        LoadingAds.start(activity, 1999);
                    }
                }, 1666);
            } else {
                // nextInt(3) returns 0, 1 or 2, so only the value 1 schedules the ad: about one
                // launch in three, posted with a delay of 1366 instead of 1666.
                int openNth = random.nextInt(3);
                if (openNth == 1) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdSettings.getInstance().setShowLaunchAd(false);
                            LoadingAds.start(activity, 1999);
                        }
                    }, 1366);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3 only shows an ad; this branch does not call super.
        if (requestCode == 3) {
            showInterstitialAd();
        } else {
            // Request 13 is the media picker started in openMediaPicker.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 13:
                        try {
                            // A missing extra gives null here, and null is handled by the same
                            // branch as an empty list.
                            selectedImageUris = data.getParcelableArrayListExtra("image_uris");
                            // At least one item is needed to start the maker; otherwise a toast
                            // says no image was chosen.
                            if (selectedImageUris != null && selectedImageUris.size() > 0) {
                                startVideoMaker();
                            } else {
                                ToastHelper.showRandomText(activity, getString(R.string.no_image));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

            } else {
                // When the picker is left without RESULT_OK, an ad is shown instead.
                switch (requestCode) {
                    case 13:
                        showInterstitialAd();
                        break;
                }
            }

            // Every request code except 3 is also passed to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts VideoBBMain with the picked items and finishes this screen. Afterwards, only in MIXED
     * mode with a loaded interstitial, there is a chance to show an ad once ready.
     */
    public void startVideoMaker() {
        try {
            if (selectedImageUris != null) {
                Intent intent = new Intent(activity, VideoBBMain.class);
                intent.putExtra("image_uris", selectedImageUris);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (interstitialAd != null) {
            if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_MIXED)) {
                if (interstitialAd.isLoaded()) {
                    // nextInt(2) gives 0 or 1, so the ad is queued about half of the time.
                    int t = random.nextInt(2);
                    if (t == 1) {
                        runWhenReady(new ReadyCallback() {
                            @Override
                            public void onReady() {
                                showInterstitialAd();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Coming back to this screen restarts the offline two-press exit count.
        backPressedOnce = false;
        try {
            updateMoreAppsList();
            // Keeps the exit dialog and the strip in step with AppState.apps, which may have
            // changed while away. Any exception is printed and super.onResume still runs.
            adDialog.refreshApps();
            // The +1 URL is the Play link string followed by this package name.
            plusOneButton.initialize(getString(R.string.videobb_link_googleplay) + getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Any click restarts the offline two-press exit count.
        backPressedOnce = false;
        switch (v.getId()) {
            case R.id.btn_create_video:
                // The media type is set to 0 before the picker opens.
                MediaOptions mediaOptions = new MediaOptions();
                mediaOptions.setMediaType(0);
                openMediaPicker(mediaOptions);
                break;
            case R.id.btn_show_gallery:
                // The ad is queued through runWhenReady, and the gallery starts right away either
                // way.
                runWhenReady(new ReadyCallback() {
                    @Override
                    public void onReady() {
                        showInterstitialAd();
                    }
                });
                Intent intent = new Intent(this.activity, VideoBBGalleryActivityVideoBB.class);
                startActivity(intent);
                break;
            case R.id.btn_view_wallpaper:
                intent = new Intent(activity, VideoBBWallpaperActivity.class);
                // EXTRA_ONLINE is set to true for the wallpaper screen.
                intent.putExtra(Constants.EXTRA_ONLINE, true);
                startActivity(intent);

                break;
            case R.id.btn_more_app:
                boolean isConnected;
                isConnected = AppConstants.isConnected(activity);
                // Offline, only a toast is shown and no event is tracked. Online, the click is
                // logged to AppsFlyer before navigating.
                if (isConnected) {
                    Map<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put(AppConstants.EVENT_MORE_APPS, 1);
                    AppsFlyerLib.getInstance().trackEvent(activity, AppConstants.EVENT_MORE_APPS, eventValues);
                    // With no fetched apps, AppConstants.openMoreApps handles the request.
                    // Otherwise AdGui shows the fetched list in a new task.
                    if (AppState.apps.isEmpty()) {
                        AppConstants.openMoreApps(activity);
                    } else {
                        Intent openAdActivity = new Intent(activity, AdGui.class);
                        openAdActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(openAdActivity);
                    }
                } else {
                    ToastHelper.showRandomText(activity, getString(R.string.lost_connect));
                }
                break;
            case R.id.btn_menu_chooser:
                // Opens on the right, the side all items are added to in setupResideMenu.
                resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
                break;
        }

        // Side-menu items are matched by object reference, not by view id, so this chain also runs
        // after the switch above.
        if (v == homeMenuItem) {
            resideMenu.closeMenu();
        } else if (v == rateMenuItem) {
            resideMenu.closeMenu();
            RateDialog dialog = new RateDialog(activity, R.layout.videobb_rate_box_new);
            dialog.show();
        } else if (v == moreMenuItem) {
            resideMenu.closeMenu();
            // Same choice as the more-apps button, but without the connection check and the
            // AppsFlyer event.
            if (AppState.apps.isEmpty()) {
                AppConstants.openMoreApps(activity);
            } else {
                Intent openAdActivity = new Intent(activity, AdGui.class);
                openAdActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openAdActivity);
            }
        } else if (v == aboutMenuItem) {
            resideMenu.closeMenu();
            Intent intent = new Intent(this, VideoBBInfoActivityVideoBB.class);
            startActivity(intent);

        } else if (v == updateMenuItem) {
            resideMenu.closeMenu();
            RateDialog dialog = new RateDialog(activity, R.layout.videobb_dialog_update);
            dialog.show();

        } else if (v == feedbackMenuItem) {
            resideMenu.closeMenu();
            sendFeedbackEmail();
        } else if (v == shareMenuItem) {
            resideMenu.closeMenu();
            shareApp(activity.getPackageName());
        } else if (v == settingMenuItem) {
            Intent intent = new Intent(activity, VideoBBSettingActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // ================ App side Menu ====================

    private void setupResideMenu() {

        // Builds the side menu. Every item uses this activity as click listener and is added on
        // the right side.
        resideMenu = new ResideMenu(this);
        // The menu is attached to this activity; onBackPressed and the menu button rely on it
        // being created here.
        resideMenu.setBackgroundColor(getResources().getColor(R.color.blackgray));
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        //valid scale factor is between 0.0f and 1.0f.
        resideMenu.setScaleValue(0.6f);

        homeMenuItem = new ResideMenuItem(this, R.drawable.videobb_icon_home, getString(R.string.videobb_home));
        rateMenuItem = new ResideMenuItem(this, R.drawable.videobb_icon_rate_menu, getString(R.string.videobb_rate));
        settingMenuItem = new ResideMenuItem(this, R.drawable.videobb_group_tools, getString(R.string.videobb_setting));
        feedbackMenuItem = new ResideMenuItem(this, R.drawable.videobb_icon_gmail, getString(R.string.videobb_feedback));
        shareMenuItem = new ResideMenuItem(this, R.drawable.videobb_icon_share_press, getString(R.string.videobb_share));
        updateMenuItem = new ResideMenuItem(this, R.drawable.videobb_icon_update, getString(R.string.videobb_update));
        moreMenuItem = new ResideMenuItem(this, R.drawable.videobb_menu_more, getString(R.string.videobb_more));
        aboutMenuItem = new ResideMenuItem(this, R.drawable.videobb_icon_profile, getString(R.string.videobb_about));

        homeMenuItem.setOnClickListener(this);
        rateMenuItem.setOnClickListener(this);
        settingMenuItem.setOnClickListener(this);
        moreMenuItem.setOnClickListener(this);
        aboutMenuItem.setOnClickListener(this);
        feedbackMenuItem.setOnClickListener(this);
        updateMenuItem.setOnClickListener(this);
        shareMenuItem.setOnClickListener(this);

        resideMenu.addMenuItem(homeMenuItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(rateMenuItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(settingMenuItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(feedbackMenuItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(shareMenuItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(updateMenuItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(moreMenuItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(aboutMenuItem, ResideMenu.DIRECTION_RIGHT);
        // disable swiping from the other direction
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
    }

    /**
     * The chooser lets the user pick a send app. The subject joins the feedback string and the app
     * name with no separator, and the body is the feedback string alone.
     */
    private void sendFeedbackEmail() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getString(R.string.mine_type_txt));
        String feedback = getString(R.string.videobb_feedback);
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{activity.getString(R.string.videobb_mail_developer)});
        intent.putExtra(Intent.EXTRA_TEXT, feedback);
        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                feedback
                        + activity.getString(R.string.videobb_app_name));
        startActivity(Intent.createChooser(intent, getString(R.string.videobb_choice)));
    }

    /**
     * The shared text is the Play link string followed by pkgName, the same pattern used for the
     * +1 button.
     */
    private void shareApp(String pkgName) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getString(R.string.mine_type_txt));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.videobb_link_googleplay)
                + pkgName);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.videobb_cover_googleplay)
                + activity.getString(R.string.videobb_app_name));
        startActivity(Intent.createChooser(intent, getString(R.string.videobb_choice)));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Required by ScreenCallback; the shown and hidden events are ignored here.
     */
    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    /**
     * The first load is requested before the listener is attached. After that, closing or opening
     * an ad asks for the next load through requestAdLoad.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConstants.INTERSTITIAL_AD_UNIT_ID);
        requestAdLoad();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Asks for a new ad once the shown one is closed, so a later showInterstitialAd
                // can find one loaded.
                requestAdLoad();
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Asks for the next load as soon as an ad opens, then logs an AppsFlyer event with
                // value 1.
                requestAdLoad();
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put(AppConstants.EVENT_AD_OPENED, 1);
                AppsFlyerLib.getInstance().trackEvent(activity, AppConstants.EVENT_AD_OPENED, eventValues);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Does nothing if the ad was never created (non-ADMOB/MIXED mode), if ads were turned off on
     * exit, or if an ad is already loading or loaded. This keeps the repeat calls from the
     * listener from piling up requests.
     */
    public void requestAdLoad() {
        if (interstitialAd == null || !adsEnabled) {
            return;
        }
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = AppConstants.buildAdRequest(activity);
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * In ADMOB mode, online only, the interstitial is shown if loaded; otherwise showFullAd(166)
     * runs. HOUSE mode needs fullAdView and calls showFullAd(0). MIXED mode, online only, shows
     * the full ad half the time, and also when the interstitial is not usable. Offline ADMOB or
     * MIXED, and any other mode, show nothing.
     */
    public void showInterstitialAd() {
        if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_ADMOB) && interstitialAd != null) {
            boolean isConnected = AppConstants.isConnected(activity);
            if (isConnected) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    showFullAd(166);
                }
            }

        } else if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_HOUSE) && fullAdView != null) {
            showFullAd(0);
        } else if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_MIXED) && AppConstants.isConnected(activity)) {
            try {
                // For example, t = 0 with a loaded interstitial and exiting false shows the
                // interstitial; t = 0 during exit falls to showFullAd(0).
                final int t = random.nextInt(2);
                if (t == 1) {
                    showFullAd(0);
                } else if (!exiting && interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    showFullAd(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchMoreApps(Activity activity, boolean force) {
        // force bypasses the check for an already filled list. Offline, nothing is requested and
        // no callback runs.
        if (AppState.apps.isEmpty() || force) {
            boolean isConnected = AppConstants.isConnected(activity);
            if (isConnected) {
                MoreAppsRequest request = new MoreAppsRequest();
                request.fetch(activity, new Callback<MoreAppsResponse>() {
                    @Override
                    public void onResponse(Call<MoreAppsResponse> call, Response<MoreAppsResponse> response) {
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                // The shared list is cleared only after a successful response with
                                // a body, so a failed call keeps the previous entries.
                                AppState.apps.clear();
                                if (response.body().getApps() != null) {
                                    if (!response.body().getApps().isEmpty()) {
                                        for (MoreAppItem item : response.body().getApps()) {
                                            if (item != null) {
                                                String packageName = item.getPackageName();
                                                // Installed apps are left out of the list. The entry
                                                // for this app's own package is used only to carry a
                                                // new ad mode, which is trimmed before it is stored.
                                                boolean isInstalled = Constants.isAppInstalled(activity, packageName);
                                                if (!isInstalled) {
                                                    AppState.apps.add(item);
                                                } else {
                                                    if (activity.getPackageName().equals(packageName)) {
                                                        if (!TextUtils.isEmpty(item.getAdMode())) {
                                                            AdSettings.getInstance().setAdMode(item.getAdMode().trim());
                                                            AppState.inProgress = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even if parsing throws, so the dialog, the strip and
                            // onMoreAppsLoaded always see the list as it now stands.
                            adDialog.refreshApps();
                            updateMoreAppsList();
                            onMoreAppsLoaded();
                        }
                    }

                    @Override
                    public void onFailure(Call<MoreAppsResponse> call, Throwable t) {
                        // On failure the strip's visibility is not updated; only the dialog is
                        // refreshed and onMoreAppsLoaded is called.
                        adDialog.refreshApps();
                        onMoreAppsLoaded();
                    }
                });
            }
        }
    }

    /**
     * While VideoBBApplication's loading flag is set, the progress screen opens instead of the
     * picker. The picker result comes back under request 13.
     */
    private void openMediaPicker(MediaOptions mediaOptions) {
        if (!VideoBBApplication.getLoadingFlag()) {
            MediaPickerActivity.setOptions(mediaOptions);
            Intent intent = new Intent(activity, MediaPickerActivity.class);
            startActivityForResult(intent, 13);
        } else {
            Intent intent = new Intent(activity, VideoBBCreateProgress.class);
            startActivity(intent);
        }
    }
}
