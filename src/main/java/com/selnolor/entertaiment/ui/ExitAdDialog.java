/*
 * Dialog that shows a banner ad and, in exit mode, a horizontal row of apps from AppState.apps
 * with exit, cancel and more buttons; suggest mode hides the row and those buttons. The
 * constructor builds the views and wires the listeners but loads no ad. selectAdMode then picks
 * the AdMob or Facebook banner from the current ad mode. Each banner falls back to the other on
 * some load errors. The loaded flag is cleared by each selectAdMode call and set when either
 * banner loads, and destroyAds releases both banner views.
 */
package com.selnolor.entertaiment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AdSettings;
import unnamed.MoreAppsAdapter;
import unnamed.R;

public class ExitAdDialog extends Dialog implements DialogInterface.OnDismissListener,
		View.OnClickListener {

	private MoreAppsAdapter adapter;
	private Button exitButton, moreButton, cancelButton;
	private RecyclerView appList;
    private Activity activity;
    /**
     * Fixed at construction: true shows the app row and the exit and cancel buttons, false gives
     * the suggest layout with them hidden.
     */
    private boolean exitMode;

    private RelativeLayout adContainer;
    private com.facebook.ads.AdView fbAd;
    private AdView adView;
    private TextView titleView;
    /**
     * Invoked before dismissal when cancel or more is tapped; exit, back and the close control
     * never call it.
     */
    private SkipCallback callback;

    private ActionListener listener;
    /**
     * True once either banner has loaded since the last selectAdMode call.
     */
    private boolean loaded = false;

    public interface SkipCallback {

        void onSkip();

    }

	/**
	 * onClick calls callback without a null check, so callback must be non-null whenever cancel or
	 * more can be tapped. The Activity is also used to start AdGui and to show toasts.
	 */
	public ExitAdDialog(Activity activity, boolean exitMode, SkipCallback callback) {
		super(activity, R.style.lufy_baner_dialog_style);
        setContentView(R.layout.rect_dialog);
        this.activity = activity;
        this.exitMode = exitMode;
        this.callback = callback;

		// The close control only dismisses, without notifying the listener or the skip callback.
		findViewById(R.id.hide_ads_dialog).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

		appList = (RecyclerView) findViewById(R.id.rv_lmore_app);
		exitButton = (Button) findViewById(R.id.btn_exit_app);
		cancelButton = (Button) findViewById(R.id.btn_cancel_app);
		moreButton = (Button) findViewById(R.id.btn_more_app);
        titleView = (TextView) findViewById(R.id.title_exit);

		adContainer = (RelativeLayout) findViewById(R.id.fbAdViewContainer);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        appList.setLayoutManager(layoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        appList.setHasFixedSize(true);

        adapter = new MoreAppsAdapter(activity);
        appList.setAdapter(adapter);

		// In exit mode the row shows only if AppState.apps already has entries; refreshApps
		// repeats the same check later.
		if (exitMode) {
	        if (!AppState.apps.isEmpty()) {
	            appList.setVisibility(View.VISIBLE);
	            adapter.setApps(AppState.apps);
	        } else {
	            appList.setVisibility(View.GONE);
	        }
	        exitButton.setVisibility(View.VISIBLE);
	        cancelButton.setVisibility(View.VISIBLE);
            titleView.setText(activity.getText(R.string.exit_app_title));
		} else {
			exitButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            titleView.setText(activity.getText(R.string.suggest_app_title));
            appList.setVisibility(View.GONE);
		}

        adView = (AdView) findViewById(R.id.adView);
        // selectAdMode replaces this listener, so dismiss-on-open applies only until that call.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                dismiss();
            }
        });

        // The Facebook banner is created here but not loaded; showFbAd starts its load.
        fbAd = new com.facebook.ads.AdView(activity, AppConstants.FB_PLACEMENT_ID, AdSize.RECTANGLE_HEIGHT_250);
		fbAd.setAdListener(new AbstractAdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				super.onAdLoaded(ad);
                setLoaded(true);
			}

			// A failed Facebook load switches to the AdMob banner and hides the Facebook
			// container.
			@Override
			public void onError(Ad ad, AdError error) {
				super.onError(ad, error);
                loadAdView();
                hideFbAd();
			}

            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
                // Each click is reported to AppsFlyer as an event whose value is 1.
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put(AppConstants.EVENT_FB_BANNER, 1);
                AppsFlyerLib.getInstance().trackEvent(activity, AppConstants.EVENT_FB_BANNER, eventValue);
            }

        });

        // The view is added only if the layout has the container; hideFbAd and showFbAd also skip
        // a missing container.
        if (adContainer != null) {
            adContainer.addView(fbAd);
        }

        exitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        setOnDismissListener(this);
	}

    public interface ActionListener {

        void onExit();

        void onCancel();

        void onMore();

    }

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

	/**
	 * Call after AppState.apps changes; an empty list or suggest mode hides the row.
	 */
	public void refreshApps() {
        if (exitMode && !AppState.apps.isEmpty()) {
            appList.setVisibility(View.VISIBLE);
            adapter.setApps(AppState.apps);
        } else {
            appList.setVisibility(View.GONE);
        }
	}

	/**
	 * Exit dismisses and then notifies the listener. Cancel and more call the skip callback first,
	 * then dismiss, then notify. These are separate if blocks, but the id checks are exclusive, so
	 * one tap runs one branch.
	 */
	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.btn_exit_app) {
            dismiss();
            if (listener != null) listener.onExit();
        } else if (v.getId() == R.id.btn_cancel_app){
            callback.onSkip();
            dismiss();
            if (listener != null) listener.onCancel();
        }
		if (v.getId() == R.id.btn_more_app) {
            callback.onSkip();
			dismiss();
            if (listener != null) listener.onMore();
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AppConstants.EVENT_MORE_APPS, 1);
            AppsFlyerLib.getInstance().trackEvent(activity, AppConstants.EVENT_MORE_APPS, eventValue);

            // With a connection AdGui opens; without one a toast on a random side reports the lost
            // connection instead.
            if (AppConstants.isConnected(activity)) {
                activity.startActivity(new Intent(activity, AdGui.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                ToastHelper.showRandomText(activity,
                        activity.getString(R.string.lost_connect));
            }

		}
	}

	@Override
	public void onDismiss(DialogInterface di) {

	}

    /**
     * Releases both banner views; each null check skips a view that was never assigned.
     */
    public void destroyAds() {
        if (adView != null) adView.destroy();
        if (fbAd != null) fbAd.destroy();
    }

    /**
     * Back notifies onCancel but, unlike the cancel button, does not call the skip callback.
     */
    @Override
    public void onBackPressed() {
        if (listener != null) listener.onCancel();
        super.onBackPressed();
    }

    public void hideFbAd() {
        if (adContainer != null && adContainer.getVisibility() != View.GONE)
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Each call restarts a Facebook load while connected; with no connection the container is
     * shown without a new load.
     */
    public void showFbAd() {
        if (adContainer != null) {
            if (adContainer.getVisibility() != View.VISIBLE)
                adContainer.setVisibility(View.VISIBLE);
            if (fbAd != null && AppConstants.isConnected(activity)) fbAd.loadAd();
        }
    }

    public void hideAdView() {
        if (adView != null && adView.getVisibility() != View.GONE)
        adView.setVisibility(View.GONE);
    }

    /**
     * A request is made only when none is loading and the device is connected, so repeated calls
     * don't stack requests; the banner is made visible either way.
     */
    public void loadAdView() {
        if (adView != null) {
            if (!adView.isLoading() && AppConstants.isConnected(activity)) adView
                        .loadAd(AppConstants.buildAdRequest(activity));
            if (adView.getVisibility() != View.VISIBLE) adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The constructor loads no ad, so calling this method starts loading for the current mode. It
     * resets loaded to false first, so a new mode starts unloaded.
     */
    public void selectAdMode() {
        setLoaded(false);
        // AdMob and reduced modes try AdMob first and keep Facebook as the fallback.
        if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_ADMOB)
                || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_REDUCED)) {

            if (adView != null) {
                loadAdView();
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // A network error leaves the AdMob banner in place with no fallback; any
                        // other error, such as no fill, hides it and loads the Facebook banner.
                        if (errorCode != com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR) {
                            hideAdView();
                            showFbAd();
                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        hideFbAd();
                        setLoaded(true);
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening an ad is tracked here, but unlike the constructor's listener
                        // this one no longer dismisses the dialog.
                        super.onAdOpened();
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put(AppConstants.EVENT_AD_OPENED, 1);
                        AppsFlyerLib.getInstance().trackEvent(activity, AppConstants.EVENT_AD_OPENED, eventValue);
                    }
                });
            }

        } else if (AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_FACEBOOK)
                || AdSettings.getInstance().getAdMode().equals(AppConstants.AD_MODE_FACEBOOK_ALT)) {

            // The Facebook modes load Facebook and hide AdMob, so a Facebook failure still falls
            // back to AdMob through the constructor's listener.
            showFbAd();
            hideAdView();

        } else {
            // Any other mode string hides both banners, so loaded stays false.
            hideFbAd();
            hideAdView();
        }
    }

}
