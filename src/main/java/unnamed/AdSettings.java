/*
 * Holds one lazily created instance in a static field. The mode is read from PrefsUtil once and
 * cached until init clears it or setAdMode replaces it.
 */
package unnamed;

import android.app.Activity;

/**
 * The ad mode, one stored value: the more-apps reply sets it for this app's package, and every
 * screen reads it. Also the first-run launch-ad flag and the photo editor's one-shot tip flag.
 */
public class AdSettings {
    private static final String PREF_AD_MODE = "ad_mode";
    private static final String PREF_LAUNCH_AD = "show_launch_ad";
    private static AdSettings instance;
    private String mode;
    /**
     * Kept in memory only, so it starts false in each new process.
     */
    private boolean tipPending;

    public static AdSettings getInstance() {
        if (instance == null)
            instance = new AdSettings();
        return instance;
    }

    /** Reloads the stored mode. */
    public void init(Activity activity) {
        mode = null;
    }

    public String getAdMode() {
        if (mode == null)
            mode = PrefsUtil.getString(PREF_AD_MODE, AppConstants.AD_MODE_ADMOB);
        return mode;
    }

    public void setAdMode(String adMode) {
        mode = adMode;
        PrefsUtil.put(PREF_AD_MODE, adMode);
    }

    public boolean shouldShowLaunchAd() {
        // True until setShowLaunchAd(false) has been stored.
        return PrefsUtil.getBoolean(PREF_LAUNCH_AD, true);
    }

    public void setShowLaunchAd(boolean show) {
        PrefsUtil.putBoolean(PREF_LAUNCH_AD, show);
    }

    public boolean isTipPending() {
        return tipPending;
    }

    public void setTipPending(boolean pending) {
        tipPending = pending;
    }
}
