/*
 * A dialog that keeps the chosen image's URI, shows it in a preview and hands it back to the photo
 * editor activity that opened it. Both buttons go through onClick, which acts only for OK and
 * always closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBPhotoEditActivityVideoBB;

/**
 * Previews a photo picked from the album or taken with the camera. OK adds it to the photo editor
 * as a new layer; Cancel drops it.
 */
public class BorderDialog extends Dialog implements View.OnClickListener {

    private VideoBBPhotoEditActivityVideoBB activity;
    private Uri imageUri;

    public BorderDialog(VideoBBPhotoEditActivityVideoBB activity, Uri imageUri) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
        this.imageUri = imageUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preview and the buttons exist only after setContentView, so the lookups below must
        // follow it.
        setContentView(R.layout.videobb_dialog_border);
        ((ImageView) findViewById(R.id.img_border_preview)).setImageURI(imageUri);
        findViewById(R.id.btn_border_ok).setOnClickListener(this);
        findViewById(R.id.btn_border_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_border_ok) {
            activity.loadImageFromUri(imageUri, false, false);
        }
        // Reached for both buttons, so Cancel simply closes without touching the editor.
        dismiss();
    }
}
