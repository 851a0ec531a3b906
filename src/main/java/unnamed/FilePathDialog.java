/*
 * A confirmation AlertDialog for deleting a file. The message names the path when one is given.
 * Cancel only dismisses. Delete removes the file, ignoring whether that worked, then tells the
 * host activity through a type check; any other activity type gets no callback.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBGalleryActivityVideoBB;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBViewImageActivityVideoBB;

import java.io.File;

/**
 * Delete confirmation. Delete removes the given path, if there is one, then calls the host's
 * loadVideos() or deleteImage(): the gallery reloads its list, the image viewer deletes its own file.
 */
public class FilePathDialog extends AlertDialog {

    public FilePathDialog(Activity activity) {
        // With no path, Delete removes nothing and only calls the host, which does its own
        // deleting.
        this(activity, null);
    }

    public FilePathDialog(final Activity activity, final String path) {
        super(activity);
        setMessage(path == null ? activity.getString(R.string.videobb_delete_file)
                : activity.getString(R.string.videobb_delete_path, path));
        // The cast picks the setButton overload that takes a click listener; a null listener just
        // closes the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.videobb_cancel), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.videobb_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (path != null)
                    new File(path).delete();
                // The host is called even when the delete fails.
                if (activity instanceof VideoBBGalleryActivityVideoBB)
                    ((VideoBBGalleryActivityVideoBB) activity).loadVideos();
                else if (activity instanceof VideoBBViewImageActivityVideoBB)
                    ((VideoBBViewImageActivityVideoBB) activity).deleteImage();
            }
        });
    }
}
