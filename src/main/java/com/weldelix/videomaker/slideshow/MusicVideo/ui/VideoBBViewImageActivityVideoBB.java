/*
 * Shows one image full screen, either from a remote URL or, when the starting intent's
 * EXTRA_ONLINE flag is false, from a local file path, with a progress bar driven by the image
 * loader's callbacks. A context menu is built once in onCreate, and its items depend on whether
 * the image is remote. onMenuItemClick maps each item position to an action: save, share, open in
 * the external editor, properties, a file path dialog, or set as wallpaper. WallpaperTask loads
 * the image with Glide on a worker thread and writes it as a PNG to the wallpaper or save folder.
 * Back on the main thread it either sets the scaled bitmap as the wallpaper or reports where the
 * copy was saved.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.ActionBar;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.entertaiment.bubbleLib.BubbleNotice;
import com.entertaiment.bubbleLib.BubbleToast;
import com.entertaiment.bubbleLib.progress.BubbleChannelNumberProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;
import com.weldelix.videomaker.slideshow.MusicVideo.widget.VideoBBScaleImageView;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.Constants;
import unnamed.FilePathDialog;
import unnamed.PropertiesDialog;
import com.bumptech.glide.Glide;

public class VideoBBViewImageActivityVideoBB extends VideoBBAnimationEffectActivityVideoBB implements OnMenuItemClickListener {
    /**
     * Read from EXTRA_ONLINE in onCreate; it decides whether the URL gets the file prefix, which
     * context menu items exist and how click positions map in onMenuItemClick.
     */
    private boolean isRemote = true;
    VideoBBScaleImageView imageView;
    String imageUrl;
    /**
     * Stays null for remote images; the local branch of onMenuItemClick, deleteImage and
     * notifyMediaScanner all dereference it.
     */
    File imageFile;
    private FragmentManager fragmentManager;
    private ContextMenuDialogFragment contextMenuDialog;
    private BubbleChannelNumberProgressBar progressBar;

    public VideoBBViewImageActivityVideoBB() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing 0, 0 turns off the enter animation; onPause does the same for the exit.
        this.overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.videobb_activity_detail);
        this.initViews(null);
        this.invalidateOptionsMenu();
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.imageView = (VideoBBScaleImageView) this.findViewById(R.id.img_detail);
        // Hands the same view to the inherited previewImageView field, so the base class works on
        // the view shown here.
        this.previewImageView = this.imageView;
        this.progressBar = (BubbleChannelNumberProgressBar) this.findViewById(R.id.prbLoaderDetail);
        // The starting intent must carry extras with a "url" string, because getExtras() returns
        // null when an intent has none.
        this.imageUrl = this.getIntent().getExtras().getString("url");
        // If the flag is missing the image is treated as remote.
        this.isRemote = this.getIntent().getBooleanExtra(Constants.EXTRA_ONLINE, true);
        if (!this.isRemote) {
            // local images are loaded through the image loader with a file prefix
            this.imageFile = new File(this.imageUrl);
            this.imageUrl = Constants.FILE_URI_PREFIX + this.imageUrl;
        }

        VideoBBApplication.trimCache();
        VideoBBApplication.getImageLoader().displayImage(this.imageUrl, this.imageView, VideoBBApplication.getDisplayOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The checks change visibility only when it differs.
                if (VideoBBViewImageActivityVideoBB.this.progressBar.getVisibility() == View.GONE) {
                    VideoBBViewImageActivityVideoBB.this.progressBar.setVisibility(View.VISIBLE);
                }

                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (VideoBBViewImageActivityVideoBB.this.progressBar.getVisibility() == View.VISIBLE) {
                    VideoBBViewImageActivityVideoBB.this.progressBar.setVisibility(View.GONE);
                }

                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (VideoBBViewImageActivityVideoBB.this.progressBar.getVisibility() == View.VISIBLE) {
                    VideoBBViewImageActivityVideoBB.this.progressBar.setVisibility(View.GONE);
                }

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Converts bytes to a percentage with integer division, e.g. current 512 of total
                // 2048 gives 51200 / 2048 = 25; fractions are truncated.
                VideoBBViewImageActivityVideoBB.this.progressBar.setProgress(current * 100 / total);
            }
        });
        // The menu is built here, after isRemote was read from the intent, because
        // buildMenuObjects chooses its items from that flag; it is built only once per creation.
        this.fragmentManager = this.getSupportFragmentManager();
        MenuParams menuParams = new MenuParams();
        menuParams.setActionBarSize((int) this.getResources().getDimension(R.dimen.tool_tool_height));
        menuParams.setMenuObjects(this.buildMenuObjects());
        menuParams.setFitsSystemWindow(true);
        this.contextMenuDialog = ContextMenuDialogFragment.newInstance(menuParams);
        this.contextMenuDialog.setItemClickListener(this);
    }

    @Override
    protected void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main_context, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.context_menu:
                // The tag lookup keeps a second copy of the dialog from being shown while one is
                // already attached.
                if (this.fragmentManager.findFragmentByTag(ContextMenuDialogFragment.TAG) == null) {
                    this.contextMenuDialog.show(this.fragmentManager, ContextMenuDialogFragment.TAG);
                }
            // The context_menu case has no break, so it falls into default and returns the
            // superclass result; only the home case keeps the result true.
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The list order defines the click positions: remote gives close, save, share, edit, set
     * wallpaper (0 to 4); local gives close, share, edit, properties, delete, set wallpaper (0 to
     * 5).
     */
    private List<MenuObject> buildMenuObjects() {
        List<MenuObject> menuObjects = new ArrayList();
        // The untitled close item sits at position 0, which has no case in onMenuItemClick and so
        // does nothing there.
        MenuObject close = new MenuObject();
        close.setResource(R.drawable.videobb_close_normal);
        MenuObject shareItem = new MenuObject(this.getString(R.string.videobb_share));
        shareItem.setResource(R.drawable.videobb_icon_share_press);
        MenuObject editItem = new MenuObject(this.getString(R.string.videobb_edit));
        editItem.setResource(R.drawable.videobb_group_tools_press);
        MenuObject setWallpaperItem = new MenuObject(this.getResources().getString(R.string.videobb_set_wallpaper));
        setWallpaperItem.setResource(R.drawable.videobb_icon_set_wallpaper);
        MenuObject saveItem = new MenuObject(this.getString(R.string.videobb_download));
        saveItem.setResource(R.drawable.videobb_icon_download_normal);
        MenuObject deleteItem = new MenuObject(this.getString(R.string.videobb_delete));
        deleteItem.setResource(R.drawable.videobb_icon_delete_press);
        MenuObject showInfomationItem = new MenuObject(this.getString(R.string.videobb_properties));
        showInfomationItem.setResource(R.drawable.videobb_icon_infomation);
        menuObjects.add(close);
        if (this.isRemote) {
            menuObjects.add(saveItem);
        }

        menuObjects.add(shareItem);
        menuObjects.add(editItem);
        if (!this.isRemote) {
            menuObjects.add(showInfomationItem);
            menuObjects.add(deleteItem);
        }

        menuObjects.add(setWallpaperItem);
        return menuObjects;
    }

    @Override
    public void onBackPressed() {
        // With exactly one back stack entry the activity finishes instead of popping that entry.
        if (this.fragmentManager.getBackStackEntryCount() == 1) {
            this.finish();
        } else {
            super.onBackPressed();
        }

    }

    // positions follow the order of the items built in buildMenuObjects()
    @Override
    public void onMenuItemClick(View view, int position) {
        // Remote positions: 1 saves a copy with WallpaperTask(true), 2 shares, 3 opens the editor,
        // and 4 breaks out to the wallpaper task after the switch; any other position returns.
        if (this.isRemote) {
            switch(position) {
                case 1:
                    try {
                        (new VideoBBViewImageActivityVideoBB.WallpaperTask(true)).execute(new String[]{this.imageUrl});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                case 2:
                    // Here imageUrl is the remote address; in the local branch it carries the file
                    // prefix added in onCreate.
                    Constants.shareImage(this.activity, Uri.parse(this.imageUrl));
                    return;
                case 3:
                    // If the editor package is missing, the market page opens and a notice
                    // suggests installing it, and no intent is sent.
                    if (!Constants.isAppInstalled(this, Constants.EDITOR_PACKAGE)) {
                        Constants.openMarket(this.activity, Constants.EDITOR_PACKAGE);
                        BubbleNotice.show(this, String.format(this.getResources().getString(R.string.entertaiment_install_suggest, new Object[]{this.getResources().getString(R.string.entertaiment_hd_editor)})));
                        return;
                    }
                    // setPackage sends the ACTION_SEND intent straight to the editor with no
                    // chooser, and EXTRA_STREAM carries the image URI.
                    this.startActivity(new Intent(Intent.ACTION_SEND).setPackage(Constants.EDITOR_PACKAGE).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(this.imageUrl)));
                    return;
                case 4:
                    break;
                default:
                    return;
            }

            // Reached only from case 4; false means the decoded image becomes the wallpaper rather
            // than a saved copy.
            try {
                (new VideoBBViewImageActivityVideoBB.WallpaperTask(false)).execute(new String[]{this.imageUrl});
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Local positions: 1 shares, 2 opens the editor, 3 shows properties, 4 shows a
            // FilePathDialog, 5 sets the wallpaper; position 0 and unknown positions return.
            switch(position) {
                case 1:
                    Constants.shareImage(this.activity, Uri.parse(this.imageUrl));
                    return;
                case 2:
                    if (!Constants.isAppInstalled(this, Constants.EDITOR_PACKAGE)) {
                        Constants.openMarket(this.activity, Constants.EDITOR_PACKAGE);
                        BubbleNotice.show(this, String.format(this.getResources().getString(R.string.entertaiment_install_suggest, new Object[]{this.getResources().getString(R.string.entertaiment_hd_editor)})));
                        return;
                    }
                    this.startActivity(new Intent(Intent.ACTION_SEND).setPackage(Constants.EDITOR_PACKAGE).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(this.imageUrl)));
                    return;
                // Position 3 (properties) breaks out to the PropertiesDialog below, which
                // opens only while the file still exists.
                case 3:
                    break;
                case 4:
                    // Like properties, the dialog opens only while the file still exists on disk.
                    if (this.imageFile.exists()) {
                        (new FilePathDialog(this.activity)).show();
                    }
                    return;
                case 5:
                    try {
                        (new VideoBBViewImageActivityVideoBB.WallpaperTask(false)).execute(new String[]{this.imageUrl});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                default:
                    return;
            }
            if (this.imageFile.exists()) {
                (new PropertiesDialog(this, this.imageFile)).show();
            }

        }
    }

    /**
     * Deletes only an existing file, then asks the media scanner about its path and returns
     * RESULT_OK before finishing. A failed delete or any exception leaves the activity open.
     */
    public void deleteImage() {
        try {
            if (this.imageFile.exists() && this.imageFile.delete()) {
                this.notifyMediaScanner();
                this.setResult(RESULT_OK);
                this.finish();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Broadcasts the file's URI so the media scanner re-reads that path and the media store can
     * update its entry.
     */
    public void notifyMediaScanner() {
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(this.imageFile)));
    }

    // true only saves a copy to the download folder; false sets the image as wallpaper
    public class WallpaperTask extends AsyncTask {
        /**
         * Written by decodeAndSave on the worker thread and read by applyWallpaper on the main
         * thread; it stays null when Glide fails, and applyWallpaper reads it only with a non-null
         * bitmap.
         */
        File outputFile;
        /**
         * Chooses the target folder and file name and what onPostExecute does with the bitmap.
         */
        boolean saveOnly;

        public WallpaperTask(boolean saveOnly) {
            this.saveOnly = saveOnly;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The raw AsyncTask passes the String[] given to execute as its varargs array, so the
            // cast holds and params[0] is the image URL.
            return this.decodeAndSave((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            // The bitmap is null when loading failed, and applyWallpaper then shows nothing.
            this.applyWallpaper((Bitmap) object);
        }

        protected Bitmap decodeAndSave(String... params) {
            Bitmap originalBitmap = null;

            try {
                // get() blocks this worker thread until Glide delivers the bitmap or throws; the
                // same call takes remote URLs and the file-prefixed local ones.
                originalBitmap = Glide.with(VideoBBViewImageActivityVideoBB.this).load(params[0]).asBitmap().into(-1, -1).get();
                if (originalBitmap != null) {
                    File folder;
                    if (!this.saveOnly) {
                        // Wallpaper mode always writes the fixed name wallpaper.png, so each run
                        // overwrites the previous copy.
                        folder = Constants.getWallpaperDir();
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        this.outputFile = new File(folder, "wallpaper.png");
                    } else {
                        folder = Constants.getSaveDir();
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        // Save mode adds the timestamp to the name, so saves with different
                        // timestamps do not overwrite each other.
                        this.outputFile = new File(folder, "wallpaper_" + Constants.getTimestamp() + ".png");
                    }

                    // try-with-resources closes the stream even when compress or flush throws.
                    try (FileOutputStream fOut = new FileOutputStream(this.outputFile)) {
                        // PNG is lossless, so Bitmap.compress ignores the quality value 85.
                        originalBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            return originalBitmap;
        }

        protected void applyWallpaper(Bitmap bitmap) {
            // AsyncTask's own onPostExecute does nothing, so this call has no effect on the
            // result.
            super.onPostExecute(bitmap);
            if (!this.saveOnly && bitmap != null) {
                try {
                    // Stores the PNG's absolute path in the "wallpaperapp" preferences under
                    // "position"; commit() writes synchronously on the main thread.
                    VideoBBViewImageActivityVideoBB.this.getSharedPreferences("wallpaperapp", MODE_PRIVATE).edit().putString("position", this.outputFile.getAbsolutePath()).commit();
                    DisplayMetrics metrics = new DisplayMetrics();
                    VideoBBViewImageActivityVideoBB.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int height = metrics.heightPixels;
                    int width = metrics.widthPixels;
                    // Scales to the exact screen pixel size without keeping the aspect ratio, e.g.
                    // a 2000x1000 image on a 1080x1920 screen becomes 1080x1920, stretched
                    // vertically.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(VideoBBViewImageActivityVideoBB.this);
                    // One offset step and desired dimensions equal to the screen size ask the
                    // launcher for a single, non-scrolling page.
                    myWallpaperManager.setWallpaperOffsetSteps(1.0F, 1.0F);
                    myWallpaperManager.suggestDesiredDimensions(width, height);

                    try {
                        // An IOException from setBitmap is caught here, and any other exception in
                        // the block reaches the outer catch; both show the same failure toast.
                        myWallpaperManager.setBitmap(scaledBitmap);
                        BubbleNotice.show(VideoBBViewImageActivityVideoBB.this.activity, "Set Wallpaper Success..!");
                    } catch (IOException e) {
                        e.printStackTrace();
                        BubbleToast.show(VideoBBViewImageActivityVideoBB.this.activity, "Set Wallpaper Fail..!");
                    }
                } catch (Exception e) {
                    BubbleToast.show(VideoBBViewImageActivityVideoBB.this.activity, "Set Wallpaper Fail..!");
                    e.printStackTrace();
                }
            } else if (this.saveOnly && bitmap != null) {
                // Save mode reports the output path; when the bitmap is null neither mode shows a
                // message.
                BubbleNotice.show(VideoBBViewImageActivityVideoBB.this.activity, "Wallpaper saved to: " + this.outputFile);
            }

        }
    }
}
