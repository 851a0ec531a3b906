/*
 * Shows the app's preference screen from setting_preferences. It watches preference changes
 * between onResume and onPause. A change to the fullscreen or language key restarts the screen so
 * the window flag or locale takes effect. Back reopens the launch screen and finishes the whole
 * task stack.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

import unnamed.Constants;
import unnamed.LocaleHelper;
import unnamed.PrefsUtil;

public class VideoBBSettingActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is read from PrefsUtil and applied to the window before
        // super.onCreate and before the preferences are added.
        if (PrefsUtil.getBoolean(Constants.PREF_FULLSCREEN, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_preferences);
    }

    @Override
    protected void onPause() {
        // The saved language is applied again each time the screen pauses, before the listener is
        // removed.
        LocaleHelper.setLocale(this, Constants.PREF_LANGUAGE, true);
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent(this, VideoBBLauchScreenActivityVideoBB.class);
            intent.putExtra(Constants.EXTRA_FROM_SETTINGS, true);
            // CLEAR_TOP with NEW_TASK, followed by finishAffinity, leaves the launch screen as the
            // new entry point. Any failure is only printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // The two checks are separate ifs, but a key can match only one of them.
        if (key.equals(Constants.PREF_FULLSCREEN)) {
            restartSettings();
        }
        if (key.equals(Constants.PREF_LANGUAGE)) {
            // The locale is applied first, so the restarted screen is built with the new language.
            LocaleHelper.setLocale(this, Constants.PREF_LANGUAGE, true);
            restartSettings();
        }
    }

    @Override
    public void onResume() {
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }

    /**
     * Starts a new instance of this screen and finishes the current one; its onCreate then reads
     * the fullscreen flag again.
     */
    private void restartSettings() {
        Intent intent = new Intent(this, VideoBBSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

}
