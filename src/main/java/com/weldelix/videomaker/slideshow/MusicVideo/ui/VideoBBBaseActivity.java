/*
 * Shared ad and connectivity plumbing for the app's screens. onCreate builds an interstitial on
 * the launch, main and wallpaper screens and, depending on the AdSettings mode, starts loading it.
 * initViews, which a subclass calls after setContentView, binds the banner views, builds the
 * Facebook banner and registers a connectivity receiver. The AdMob view and the Facebook container
 * share one banner slot, and their listeners use adMobFailed and fbAdFailed so that a failure on
 * one network reveals the other. Interstitials appear through scheduleInterstitial, which relies
 * on the load time that onAdLoaded stamps; subclasses can post RunnableTask work to uiHandler and
 * queue ReadyCallbacks until onMoreAppsLoaded.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import unnamed.AdPlacement;
import unnamed.AppConstants;
import unnamed.AdSettings;
import unnamed.PrefKeys;
import unnamed.PrefsUtil;
import unnamed.ReadyCallback;
import unnamed.RunnableTask;
import unnamed.ScreenCallback;

/**
 * Base for screens with a banner area and, on some screens, an interstitial. onCreate registers
 * this activity with interstitialAd, so its InterstitialAdListener callbacks are the methods
 * further down.
 */
public class VideoBBBaseActivity extends AppCompatActivity implements InterstitialAdListener {
    /**
     * Both stay null until initViews runs, and each show or hide method checks for null, so calls
     * made before then do nothing.
     */
    private RelativeLayout adBannerLayout, fbAdContainer;
    /**
     * Created in initViews with a placement id and size chosen by screen type, and destroyed in
     * onDestroy.
     */
    protected com.facebook.ads.AdView fbBannerAd;
    protected AdView adView;
    /**
     * Created in onCreate only on the launch, main and wallpaper screens, and only when the ad
     * mode is not off; it is null elsewhere, which makes showInterstitial and scheduleInterstitial
     * do nothing.
     */
    public InterstitialAd interstitialAd;
    /**
     * Set to this in onCreate; the screen-type checks and the listener callbacks use it.
     */
    public Activity activity;

    public String className = getClass().getName();

    private IntentFilter connectivityFilter;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main thread; scheduleInterstitial uses it for delayed shows.
     */
    private Handler handler = new Handler();

    public Handler getHandler() {
        return handler;
    }

    public boolean interstitialShowing = false;

    public Random random;
    /**
     * Wall-clock milliseconds of the last interstitial load; it stays 0 until the first
     * onAdLoaded, and scheduleInterstitial treats 0 as no loaded ad.
     */
    public long lastInterstitialTime = 0;

    /**
     * Set by the AdMob banner on a non-network failure and by the Facebook banner on any error;
     * nothing in this class resets either flag.
     */
    public boolean adMobFailed = false;
    public boolean fbAdFailed = false;

    /** The house ad's view; this build has no house ads, so it stays null. */
    public View fullAdView;
    private ScreenCallback screenCallback;
    /**
     * Starts true; onCreate may set it false for the launch screen, and only onMoreAppsLoaded sets
     * it back.
     */
    private boolean ready = true;
    /**
     * Holds callbacks that runWhenReady queued while ready was false; the list is emptied after
     * they run.
     */
    private ArrayList<ReadyCallback> readyCallbacks = new ArrayList<>();

    /** Told when the interstitial is shown and dismissed. Null is allowed. */
    public void setScreenCallback(ScreenCallback callback) {
        screenCallback = callback;
    }

    /**
     * Runs the callback at once when the screen is ready, otherwise queues it for
     * onMoreAppsLoaded. It never blocks the caller.
     */
    public void runWhenReady(ReadyCallback callback) {
        if (ready)
            callback.onReady();
        else
            readyCallbacks.add(callback);
    }

    /** The more-apps fetch ended, with or without a reply: runs the queued callbacks in order. */
    public void onMoreAppsLoaded() {
        // This is set before the loop so that a callback calling runWhenReady runs at once instead
        // of adding to the list being iterated, which would throw ConcurrentModificationException.
        ready = true;
        for (ReadyCallback callback : readyCallbacks)
            callback.onReady();
        readyCallbacks.clear();
    }

    public void showBanner() {
        showAdBanner();
    }

    public void hideBanner() {
        hideAdBanner();
    }

    /** Shows the interstitial, as scheduleInterstitial does; delay is in milliseconds. */
    public void showFullAd(int delay) {
        scheduleInterstitial(delay);
    }

    /**
     * The task runs later on the main thread, in message order, not inside this call.
     */
    public void postTask(RunnableTask task) {
        uiHandler.sendMessage(uiHandler.obtainMessage(0, task));
    }

    public void hideAdBanner() {
        if (adBannerLayout != null && adBannerLayout.getVisibility() != View.GONE)
            adBannerLayout.setVisibility(View.GONE);
    }

    public void showAdBanner() {
        // The slot becomes visible only in the four ad modes, only after initViews, and only while
        // online; in off mode or any other mode the slot keeps its current visibility.
        if((AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_ADMOB)
                || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_REDUCED)
                || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_MINIMAL)
                || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_FACEBOOK))
                && adBannerLayout != null
                && AppConstants.isConnected(this)
                && adBannerLayout.getVisibility() != View.VISIBLE) {
            adBannerLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideFbAdContainer() {
        if (fbAdContainer != null && fbAdContainer.getVisibility() != View.GONE)
            fbAdContainer.setVisibility(View.GONE);
    }

    public void showFbAdContainer() {
        if (fbAdContainer != null) {
            if (fbAdContainer.getVisibility() != View.VISIBLE)
                fbAdContainer.setVisibility(View.VISIBLE);
            if (fbBannerAd != null) {
                // The Facebook banner is reloaded on every call, even when the container was
                // already visible.
                fbBannerAd.loadAd();
            }
        }
    }

    public void hideAdView() {
        if (adView != null && adView.getVisibility() != View.GONE)
            adView.setVisibility(View.GONE);
    }

    public void showAdView() {
        if (adView != null) {
            // A new request starts only when none is in flight, so repeated calls do not stack
            // requests.
            if (!adView.isLoading())
                adView.loadAd(AppConstants.buildAdRequest(this));
            if (adView.getVisibility() != View.VISIBLE)
                adView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * It runs on the main thread, and message.obj must be a RunnableTask or the cast throws;
     * postTask always sends one.
     */
    final Handler uiHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ((RunnableTask) message.obj).run();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.random = new Random();
            this.activity = this;
            // Only the launch screen waits, for its more-apps fetch (online only), which may
            // change the ad mode. Other screens are ready at once.
            ready = !(activity instanceof VideoBBLauchScreenActivityVideoBB) || !AppConstants.isConnected(this);

            AppsFlyerLib.getInstance().startTracking(this.getApplication(), AppConstants.appsFlyerDevKey);
            AppsFlyerLib.getInstance().sendDeepLinkData(this);
            // The full-screen flag goes on the window here, before the subclass calls
            // setContentView.
            if (PrefsUtil.getBoolean(PrefKeys.fullScreen, false))
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            VideoBBApplication.trimCache();


            // Worked case: on the main screen in admob mode an interstitial with interstitialId is
            // built; on an info screen none is, so later interstitial calls there do nothing.
            if ((activity instanceof VideoBBLauchScreenActivityVideoBB || activity instanceof VideoBBMain || activity instanceof VideoBBWallpaperActivity)
                    && !AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_OFF)) {
                if (activity instanceof VideoBBLauchScreenActivityVideoBB)
                    interstitialAd = new InterstitialAd(this, AppConstants.launchInterstitialId);
                else
                    interstitialAd = new InterstitialAd(this, AppConstants.interstitialId);
                interstitialAd.setAdListener(this);
            }

            // In reduced and minimal modes only the launch screen starts a load at create. In
            // every other mode except off, each screen calls showInterstitial, which does nothing
            // where interstitialAd is null.
            if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_REDUCED)
                    || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_MINIMAL)) {
                if (activity instanceof VideoBBLauchScreenActivityVideoBB)
                    showInterstitial();
            } else if (!AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_OFF))
                showInterstitial();


        } catch (Exception e) {
            // Any setup exception is only logged, and the activity goes on with whatever fields
            // were set before it; interstitialAd, for example, may stay null.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The AdMob view is paused and resumed along with the activity, so it does not refresh
        // while the screen is in the background.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    /**
     * Call this after setContentView, because it looks the banner views up by id. placement may be
     * null; otherwise it receives network lost and available events.
     */
    public void initViews(final AdPlacement placement) {
        // If the layout lacks these ids the fields stay null, and the null checks in the show and
        // hide methods make those calls do nothing.
        adBannerLayout = (RelativeLayout) findViewById(R.id.ad_banner_layout);
        adView = (AdView) findViewById(R.id.adView);
        fbAdContainer = (RelativeLayout) findViewById(R.id.fbAdViewContainer);

        // Launch, info and progress screens use their own placement id and the 250 dp rectangle.
        // All other screens use the default id with the 50 dp banner.
        if (activity instanceof VideoBBLauchScreenActivityVideoBB)
            fbBannerAd = new com.facebook.ads.AdView(activity, AppConstants.launchBannerId, AdSize.RECTANGLE_HEIGHT_250);
        else if (activity instanceof VideoBBInfoActivityVideoBB || activity instanceof VideoBBCreateProgress)
            fbBannerAd = new com.facebook.ads.AdView(activity, AppConstants.infoBannerId, AdSize.RECTANGLE_HEIGHT_250);
        else
            fbBannerAd = new com.facebook.ads.AdView(activity, AppConstants.bannerId, AdSize.BANNER_HEIGHT_50);

        // fbAdFailed and adMobFailed let each network's callbacks decide whether the other
        // network's view stays visible.
        fbBannerAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // If AdMob has not failed, the slot switches to adView (loading it if idle); if
                // both networks have failed, both views end hidden.
                super.onError(ad, error);
                fbAdFailed = true;
                if (!adMobFailed)
                    showAdView();
                hideFbAdContainer();
            }

            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
                // Clicks on the 250 dp launch, info and progress banners go under their own event
                // name; every event is sent with value 1.
                if (activity instanceof VideoBBLauchScreenActivityVideoBB
                        || activity instanceof VideoBBInfoActivityVideoBB
                        || activity instanceof VideoBBCreateProgress) {
                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put(AppConstants.eventLaunchBannerClick, 1);
                    AppsFlyerLib.getInstance().trackEvent(activity, AppConstants.eventLaunchBannerClick, eventValue);
                } else {
                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put(AppConstants.eventBannerClick, 1);
                    AppsFlyerLib.getInstance().trackEvent(activity, AppConstants.eventBannerClick, eventValue);
                }
            }
        });

        if (fbAdContainer != null && fbBannerAd != null)
            fbAdContainer.addView(fbBannerAd);

        // Chooses the network that fills the slot for the current ad mode, now that the views and
        // the Facebook banner exist.
        updateAdVisibility();

        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // A missing extra reads as connected.
                    boolean isNotConnected = intent.getBooleanExtra(ConnectivityManager
                            .EXTRA_NO_CONNECTIVITY, false);

                    if (isNotConnected) {
                        hideAdBanner();
                        if (placement != null)
                            placement.onNetworkLost();
                    } else {
                        // showAdBanner checks the ad mode and AppConstants.isConnected again, so
                        // the slot may stay hidden even on this branch.
                        showAdBanner();
                        if (placement != null)
                            placement.onNetworkAvailable();
                    }
                }
            }
        };

        // The receiver is unregistered in onDestroy.
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    @Override
    protected void onDestroy() {
        // Each ad object is destroyed before super.onDestroy. unregisterReceiver throws when
        // initViews never ran, and the catch only logs it.
        if (adView != null)
            adView.destroy();
        if (interstitialAd != null)
            interstitialAd.destroy();
        if (fbBannerAd != null)
            fbBannerAd.destroy();
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Admob, reduced and minimal modes use AdMob first, facebook mode uses the Facebook container,
     * and any other mode, off included, hides the slot.
     */
    public void updateAdVisibility() {
        if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_ADMOB)
                || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_REDUCED)
                || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_MINIMAL)) {
            loadAdMobBanner();
        } else if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_FACEBOOK)) {
            showAdBanner();
            showFbAdContainer();
            hideAdView();
        } else {
            hideAdBanner();
        }
    }

    /**
     * Without an adView in the layout nothing happens, so AdMob modes on such screens never fall
     * back to Facebook.
     */
    private void loadAdMobBanner() {
        if (adView != null) {
            showAdBanner();
            showAdView();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Network errors are ignored, so adView remains the slot when connectivity
                    // returns. Any other failure hides adView and shows the Facebook container
                    // unless its load has already failed.
                    if (errorCode != AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        adMobFailed = true;
                        if (!fbAdFailed)
                            showFbAdContainer();
                        hideAdView();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // After a successful AdMob load the slot shows only the AdMob view.
                    hideFbAdContainer();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // The launch, info and progress screens log banner opens under their own event
                    // name.
                    if (activity instanceof VideoBBLauchScreenActivityVideoBB
                            || activity instanceof VideoBBInfoActivityVideoBB
                            || activity instanceof VideoBBCreateProgress) {
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put(AppConstants.eventLaunchAdMobOpen, 1);
                        AppsFlyerLib.getInstance().trackEvent(activity, AppConstants.eventLaunchAdMobOpen, eventValue);
                    } else {
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put(AppConstants.eventAdMobOpen, 1);
                        AppsFlyerLib.getInstance().trackEvent(activity, AppConstants.eventAdMobOpen, eventValue);
                    }
                }
            });
        }
    }

    /**
     * Unlike updateAdVisibility, this only toggles the outer slot and starts no loads.
     */
    public void updateBannerVisibility() {
        if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_ADMOB)
                || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_REDUCED)
                || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_MINIMAL)
                || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_FACEBOOK)) {
            showAdBanner();
        } else {
            hideAdBanner();
        }
    }

    /**
     * This only requests a load and does nothing if an ad is already loaded; within this class
     * only scheduleInterstitial shows the ad.
     */
    public void showInterstitial() {
        // interstitialShowing is set in onInterstitialDisplayed and cleared in
        // onInterstitialDismissed. While it is set, no new request is made.
        if (interstitialAd != null && !interstitialAd.isAdLoaded() && !interstitialShowing) {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        interstitialShowing = true;
        if (screenCallback != null)
            screenCallback.onShown();
        if (this instanceof VideoBBLauchScreenActivityVideoBB)
            showInterstitial();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // The flag is cleared before onHidden, so the callback can request a new interstitial
        // right away.
        interstitialShowing = false;
        if (screenCallback != null)
            screenCallback.onHidden();
    }

    /**
     * Load errors are ignored: lastInterstitialTime keeps its old value, and the delayed shows in
     * scheduleInterstitial find no loaded ad and do nothing.
     */
    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Stamps the time that scheduleInterstitial compares against its four-minute window.
        lastInterstitialTime = System.currentTimeMillis();
    }

    @Override
    public void onAdClicked(Ad ad) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AppConstants.eventInterstitialClick, 1);
        AppsFlyerLib.getInstance().trackEvent(activity, AppConstants.eventInterstitialClick, eventValue);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * delay is in milliseconds. With delay 500: an ad loaded 100000 ms ago shows at once; one
     * loaded 300000 ms ago is reloaded and checked after 1486 ms; if nothing has loaded yet, the
     * check comes after 500 ms and the ad shows only if a load has finished by then.
     */
    public void scheduleInterstitial(final int delay){
        try {
            if(interstitialAd != null) {
                // lastInterstitialTime > 0 means onAdLoaded has run at least once in this
                // activity.
                if (interstitialAd.isAdLoaded() && lastInterstitialTime > 0) {
                    // a loaded ad younger than four minutes is shown at once, an older one is reloaded first
                    if (System.currentTimeMillis() - lastInterstitialTime < 240000L) {
                        interstitialAd.show();
                    } else {
                        interstitialAd.loadAd();
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the reload has not finished when this fires, nothing is shown
                                // and no retry is scheduled.
                                if (interstitialAd.isAdLoaded())
                                    interstitialAd.show();
                            }
                        }, delay + 986);
                    }
                } else {
                    // No load is requested on this path; it relies on a load already started, for
                    // example the one from showInterstitial in onCreate.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialAd.isAdLoaded())
                                interstitialAd.show();
                        }
                    }, delay);
                }
            }
        }catch (Exception e){
            // Exceptions from the ad SDK calls are only logged.
            e.printStackTrace();
        }
    }
}
