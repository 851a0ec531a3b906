/*
 * Drives the launch activity against the stub content server and checks where each button,
 * side-menu item and back press leads, reading the started intents, dialogs and toasts from
 * Robolectric's shadows. AppState.apps and the AdSettings ad mode are static and are changed by
 * the activity's more-apps fetch, so each test clears them before it runs and restores them after.
 * launch() builds the activity and, only when a network is reported, polls the main looper until
 * the list has arrived. It then puts back the house ad mode, so every test starts from the same
 * quiet state. Tests that call offline() before launch() get no fetch at all.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.entertaiment.mediaselect.MediaPickerActivity;
import com.selnolor.entertaiment.ui.AdGui;
import com.selnolor.entertaiment.ui.AppState;
import com.selnolor.entertaiment.ui.ExitAdDialog;
import com.selnolor.entertaiment.ui.LoadingAds;
import com.special.ResideMenu.ResideMenu;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import contentserver.ContentServer;
import unnamed.AdSettings;
import unnamed.AppConstants;
import unnamed.AppItem;
import unnamed.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch screen: buttons, side menu, back key and exit dialog, launch ad, more apps. */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {
    /**
     * Prefix of the store links carried as intent data by the rate, update and AdGui row actions;
     * the package name is appended to it.
     */
    private static final String MARKET = "market://details?id=";

    @Before
    public void reset() {
        // A list left by an earlier test would change what the more-apps button does.
        AppState.apps.clear();
        AdSettings.getInstance().setAdMode(AppConstants.AD_MODE_HOUSE);
        // With the flag false, create-video opens the picker rather than the running render.
        VideoBBApplication.setLoadingFlag(false);
    }

    /** Leaves no list and the stored (default) ad mode to later test classes. */
    @After
    public void restore() {
        AppState.apps.clear();
        AdSettings.getInstance().init(null);
    }

    private static void offline() {
        Context c = VideoBBApplication.getAppContext();
        // With no active network, AppConstants.isConnected is false for this context: launch()
        // then skips waiting and the more-apps button only shows a toast.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The launch screen once its more-apps fetch (online only) is done, in the quiet house ad mode. */
    private static VideoBBLauchScreenActivityVideoBB launch() throws Exception {
        ContentServer.start(new File("stubs/content"));
        VideoBBLauchScreenActivityVideoBB a = Robolectric.buildActivity(VideoBBLauchScreenActivityVideoBB.class).setup().get();
        // Offline no fetch runs, so waiting would only spin out the full 10 s of awaitApps.
        if (AppConstants.isConnected(a))
            awaitApps();
        // The fetch switches the mode to ADMOB, as the fetch tests assert, so house mode is set
        // again here.
        AdSettings.getInstance().setAdMode(AppConstants.AD_MODE_HOUSE);
        return a;
    }

    private static void click(Activity a, String menuItem) {
        // Menu items are private fields of the activity, reached by their field name through
        // reflection.
        ReflectionHelpers.<View>getField(a, menuItem).performClick();
    }

    private static Intent next(Activity a) {
        // Robolectric removes the intent it returns, so repeated calls walk through the started
        // activities and give null once none are left.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Idles the main looper until the more-apps reply has arrived. */
    private static void awaitApps() throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s, stopping as soon as the list has an entry; a
        // timeout is not an error here, and the callers' assertions catch it.
        for (int i = 0; i < 400 && AppState.apps.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void createVideoOpensPickerOrRunningRender() throws Exception {
        VideoBBLauchScreenActivityVideoBB a = launch();
        a.findViewById(R.id.btn_create_video).performClick();
        // The picker is started for a result, and 13 is the request code the launcher is expected
        // to use.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), target(picker.intent));
        assertEquals(13, picker.requestCode);

        // Once the loading flag is set, the same button goes to the progress screen instead of the
        // picker.
        VideoBBApplication.setLoadingFlag(true);
        a.findViewById(R.id.btn_create_video).performClick();
        assertEquals(VideoBBCreateProgress.class.getName(), target(next(a)));
    }

    @Test
    public void galleryAndWallpaperButtons() throws Exception {
        VideoBBLauchScreenActivityVideoBB a = launch();
        a.findViewById(R.id.btn_show_gallery).performClick();
        assertEquals(VideoBBGalleryActivityVideoBB.class.getName(), target(next(a)));
        a.findViewById(R.id.btn_view_wallpaper).performClick();
        Intent wallpapers = next(a);
        assertEquals(VideoBBWallpaperActivity.class.getName(), target(wallpapers));
        assertTrue(wallpapers.getBooleanExtra(Constants.EXTRA_ONLINE, false));
    }

    @Test
    public void moreAppsOpensAdGuiOrStoreAndToastsOffline() throws Exception {
        VideoBBLauchScreenActivityVideoBB a = launch();
        a.findViewById(R.id.btn_more_app).performClick();
        // With the fetched list present, AdGui opens; with the list emptied, the button falls back
        // to a view intent for MORE_APPS_URL.
        assertEquals(AdGui.class.getName(), target(next(a)));
        AppState.apps.clear();
        a.findViewById(R.id.btn_more_app).performClick();
        assertEquals(AppConstants.MORE_APPS_URL, next(a).getDataString());

        offline();
        a.findViewById(R.id.btn_more_app).performClick();
        // Offline nothing starts.
        assertNull(next(a));
        // The toast uses a custom layout, so its text is read from the message_show view rather
        // than from getTextOfLatestToast.
        TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message_show);
        assertEquals(a.getString(R.string.lost_connect), message.getText().toString());
    }

    @Test
    public void fetchedListFillsStripDropsInstalledAndSetsAdMode() throws Exception {
        // The activity is built by hand here, because the package must be installed and the mode
        // set to OFF before setup starts the fetch.
        ContentServer.start(new File("stubs/content"));
        AdSettings.getInstance().setAdMode(AppConstants.AD_MODE_OFF);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.musicplayer";
        // The stub list names three apps (the offline fetch test gets three); installing this one
        // leaves two, which are the names asserted below.
        shadowOf(VideoBBApplication.getAppContext().getPackageManager()).installPackage(installed);

        VideoBBLauchScreenActivityVideoBB a = Robolectric.buildActivity(VideoBBLauchScreenActivityVideoBB.class).setup().get();
        awaitApps();
        ArrayList<String> names = new ArrayList<>();
        for (AppItem item : AppState.apps)
            names.add(item.getName());
        assertEquals("[Photo Collage, HD Wallpapers]", names.toString());
        assertEquals(AppConstants.AD_MODE_ADMOB, AdSettings.getInstance().getAdMode());
        RecyclerView strip = (RecyclerView) a.findViewById(R.id.rv_more_app_sp);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The strip's adapter holds the same two filtered apps.
        assertEquals(2, strip.getAdapter().getItemCount());

        // AdGui lists the same apps; a row opens that app's store page.
        AdGui gui = Robolectric.buildActivity(AdGui.class).setup().get();
        // Idling lays out AdGui's rows; child 1 is the second app, HD Wallpapers.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) gui.findViewById(R.id.rv_ad_gui)).getChildAt(1).performClick();
        assertEquals(MARKET + "com.example.hdwallpapers", next(gui).getDataString());
    }

    @Test
    public void photoEditorFetchFillsListLikeLauncher() throws Exception {
        offline();
        VideoBBLauchScreenActivityVideoBB a = launch();
        assertTrue(AppState.apps.isEmpty());
        // fetchApps runs even though the connectivity manager reports no network, and with nothing
        // installed it keeps all three stub apps.
        AppConstants.fetchApps(a);
        awaitApps();
        assertEquals(3, AppState.apps.size());
        assertEquals(AppConstants.AD_MODE_ADMOB, AdSettings.getInstance().getAdMode());
    }

    @Test
    public void sideMenuItems() throws Exception {
        VideoBBLauchScreenActivityVideoBB a = launch();
        a.findViewById(R.id.btn_menu_chooser).performClick();
        ResideMenu menu = ReflectionHelpers.getField(a, "resideMenu");
        // The chooser button opens the reside menu, and the home item closes it.
        assertTrue(menu.isOpened());
        click(a, "homeMenuItem");
        assertFalse(menu.isOpened());

        click(a, "rateMenuItem");
        Dialog rate = ShadowDialog.getLatestDialog();
        // A three-star rating closes the dialog without starting anything, while four stars opens
        // the store page of this package.
        rate.findViewById(R.id.img_rate_box_star3).performClick();
        assertFalse(rate.isShowing());
        assertNull(next(a));
        click(a, "rateMenuItem");
        ShadowDialog.getLatestDialog().findViewById(R.id.img_rate_box_star4).performClick();
        assertEquals(MARKET + a.getPackageName(), next(a).getDataString());

        click(a, "updateMenuItem");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_app).performClick();
        assertEquals(MARKET + a.getPackageName(), next(a).getDataString());

        click(a, "feedbackMenuItem");
        // Feedback and share go through a chooser, so the real intent is the one in EXTRA_INTENT.
        Intent mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.videobb_mail_developer), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(a, "shareMenuItem");
        Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.videobb_link_googleplay) + a.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        click(a, "moreMenuItem");
        assertEquals(AdGui.class.getName(), target(next(a)));
        click(a, "aboutMenuItem");
        assertEquals(VideoBBInfoActivityVideoBB.class.getName(), target(next(a)));
        click(a, "settingMenuItem");
        assertEquals(VideoBBSettingActivity.class.getName(), target(next(a)));
        // Settings is the only item here expected to finish the launcher as well.
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesMenuThenShowsExitDialog() throws Exception {
        VideoBBLauchScreenActivityVideoBB a = launch();
        a.findViewById(R.id.btn_menu_chooser).performClick();
        // With the menu open, a back press only closes it and shows no dialog.
        a.onBackPressed();
        assertFalse(ReflectionHelpers.<ResideMenu>getField(a, "resideMenu").isOpened());
        assertNull(ShadowDialog.getLatestDialog());

        // Hide, cancel and more-app each dismiss the exit dialog and leave the activity running;
        // the AdGui start checked after the loop comes from the more-app button.
        for (int button : new int[]{R.id.hide_ads_dialog, R.id.btn_cancel_app, R.id.btn_more_app}) {
            a.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit instanceof ExitAdDialog && exit.isShowing());
            exit.findViewById(button).performClick();
            assertFalse(exit.isShowing());
            assertFalse(a.isFinishing());
        }
        assertEquals(AdGui.class.getName(), target(next(a)));
        // Ads already loaded still show the dialog.
        ReflectionHelpers.<ExitAdDialog>getField(a, "adDialog").setLoaded(true);
        a.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Only the exit button finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_app).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void suggestDialogKeepsAppRowHiddenWhenAppsArrive() throws Exception {
        VideoBBLauchScreenActivityVideoBB a = launch();
        assertFalse(AppState.apps.isEmpty());
        // refreshApps with a non-empty list still keeps this dialog's app row gone.
        ExitAdDialog suggest = new ExitAdDialog(a, false, null);
        suggest.refreshApps();
        assertEquals(View.GONE, suggest.findViewById(R.id.rv_lmore_app).getVisibility());
    }

    @Test
    public void offlineBackNeedsTwoPresses() throws Exception {
        offline();
        VideoBBLauchScreenActivityVideoBB a = launch();
        // No fetch runs offline, so nothing may wait for one.
        final boolean[] ran = {false};
        // With no fetch pending, runWhenReady runs its callback at once rather than queueing it.
        a.runWhenReady(() -> ran[0] = true);
        assertTrue(ran[0]);
        a.onBackPressed();
        // Offline, the first back press only shows the toast and the second finishes the activity.
        assertEquals(a.getString(R.string.backpress_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchAdReturnsOkAfterItsDelay() throws Exception {
        VideoBBLauchScreenActivityVideoBB a = launch();
        // Moving the clock 1666 ms lets the delayed launch-ad start run; it is started for a
        // result with request code 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1666));
        ShadowActivity.IntentForResult ad = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoadingAds.class.getName(), target(ad.intent));
        assertEquals(3, ad.requestCode);
        // Once the ad has started, shouldShowLaunchAd turns false.
        assertFalse(AdSettings.getInstance().shouldShowLaunchAd());

        LoadingAds loading = Robolectric.buildActivity(LoadingAds.class, ad.intent).setup().get();
        assertFalse(loading.isFinishing());
        // LoadingAds is still open after setup and finishes with RESULT_OK once the clock has
        // moved another 1999 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(loading.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loading).getResultCode());
    }
}
