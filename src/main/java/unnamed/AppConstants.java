/*
 * Static constants and helpers used across screens. Ad gating combines isConnected with the mode
 * from AdSettings, and the screen gates all rest on StorageUtils. fetchApps runs a MoreAppsRequest
 * whose callback refills AppState.apps and may store a new ad mode, which canShowAd and the
 * screens then read through AdSettings.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.selnolor.entertaiment.ui.AppState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ad and app configuration: the ad modes AdSettings holds, ad ids, analytics event names, and
 * the network, permission and screen checks.
 */
public class AppConstants {
    /** Ad modes. One stored value, see AdSettings. */
    public static final String AD_MODE_ADMOB = "admob";
    public static final String AD_MODE_REDUCED = "reduced";
    public static final String AD_MODE_MINIMAL = "minimal";
    public static final String AD_MODE_FACEBOOK = "facebook";
    public static final String AD_MODE_FACEBOOK_ALT = "facebook_alt";
    public static final String AD_MODE_MIXED = "mixed";
    public static final String AD_MODE_HOUSE = "house";
    /**
     * AD_MODE_OFF is the only mode checked in this class: canShowAd returns false for it even when
     * online.
     */
    public static final String AD_MODE_OFF = "off";

    public static final String appsFlyerDevKey = "";
    public static final String launchInterstitialId = "launch_interstitial";
    public static final String interstitialId = "interstitial";
    public static final String launchBannerId = "launch_banner";
    public static final String infoBannerId = "info_banner";
    public static final String bannerId = "banner";
    public static final String FB_PLACEMENT_ID = "exit_banner";
    public static final String INTERSTITIAL_AD_UNIT_ID = "admob_interstitial";

    public static final String eventLaunchBannerClick = "launch_banner_click";
    public static final String eventBannerClick = "banner_click";
    public static final String eventLaunchAdMobOpen = "launch_admob_open";
    public static final String eventAdMobOpen = "admob_open";
    public static final String eventInterstitialClick = "interstitial_click";
    public static final String EVENT_AD_OPENED = "ad_opened";
    public static final String EVENT_FB_BANNER = "fb_banner_click";
    public static final String EVENT_MORE_APPS = "more_apps";

    public static final String PERMISSION_READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    /** The player the gallery hands a made video to. */
    public static final String ACTION_PLAY_VIDEO = Intent.ACTION_VIEW;
    public static final String MORE_APPS_URL = "market://search?q=pub:VideoBB";
    public static final String PREF_FIRST_LAUNCH = "first_launch";

    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * The screens' gate: the app works on its folder on external storage, so a screen is set up
     * only while that storage is available.
     */
    public static boolean canShowContent(Activity activity) {
        return StorageUtils.isStorageAvailable(activity);
    }

    /**
     * This and isAllowed answer exactly as canShowContent does.
     */
    public static boolean isLaunchAllowed(Activity activity) {
        return canShowContent(activity);
    }

    public static boolean isAllowed(Activity activity) {
        return canShowContent(activity);
    }

    /** Interstitials only while online and not in no-ads mode. */
    public static boolean canShowAd(Activity activity) {
        // Example: online with mode minimal gives true; offline, or with mode off, gives false.
        return isConnected(activity) && !AdSettings.getInstance().getAdMode().equals(AD_MODE_OFF);
    }

    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Context context, String permission) {
        // The context must be an Activity or the cast throws; the result comes back to that
        // activity's onRequestPermissionsResult with request code 1.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 1);
    }

    public static void setFirstLaunch(Activity activity, boolean first) {
        PrefsUtil.putBoolean(PREF_FIRST_LAUNCH, first);
    }

    /**
     * Fills AppState.apps from the server list as the launch screen does: installed apps are left
     * out, and the entry for this app's own package sets the ad mode.
     */
    public static void fetchApps(final Activity activity) {
        new MoreAppsRequest().fetch(activity, new Callback<MoreAppsResponse>() {
            @Override
            public void onResponse(Call<MoreAppsResponse> call, Response<MoreAppsResponse> response) {
                // An unsuccessful response, a missing body or list, or onFailure leaves
                // AppState.apps untouched; the list is cleared only once a usable body has
                // arrived.
                if (!response.isSuccessful() || response.body() == null || response.body().getApps() == null)
                    return;
                AppState.apps.clear();
                for (MoreAppItem item : response.body().getApps()) {
                    // This app's own package is installed, so its entry always reaches the else
                    // branch and is never listed; other installed apps are dropped.
                    if (!Constants.isAppInstalled(activity, item.getPackageName())) {
                        AppState.apps.add(item);
                    } else if (activity.getPackageName().equals(item.getPackageName()) && !TextUtils.isEmpty(item.getAdMode())) {
                        // The mode is trimmed before it is stored, so ' minimal ' is kept as
                        // 'minimal'; an empty or null mode leaves the stored one as it was.
                        AdSettings.getInstance().setAdMode(item.getAdMode().trim());
                        AppState.inProgress = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<MoreAppsResponse> call, Throwable t) {
            }
        });
    }

    /** The store's list of the publisher's apps. */
    public static void openMoreApps(Activity activity) {
        try {
            // Opens the market link in whatever app handles it; if there is none,
            // ActivityNotFoundException is caught and logged and nothing else happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_APPS_URL)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
