/*
 * A Save, Discard and Cancel dialog built in code rather than from a layout, and shared by two
 * activities. The constructor stacks a message over a row of three buttons, all wired to onClick.
 * The dialog tells the activities apart by type and treats anything that is not VideoBBMain as the
 * photo editor. finish is fixed at construction and picks between returning the list and loading
 * the next item.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBMain;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBPhotoEditActivityVideoBB;

/**
 * Asks whether to save unsaved work, for the slideshow editor and the photo editor. Save exports
 * the slideshow, or saves the photo (then returns the list when finish is set, otherwise loads the
 * picked item). Discard leaves the slideshow editor, or in the photo editor returns the list
 * (finish) or loads the picked item. Cancel only closes the dialog.
 */
public class ConfirmSaveDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final boolean finish;
    private final Button saveButton;
    private final Button discardButton;

    public ConfirmSaveDialog(Activity activity, boolean finish) {
        super(activity);
        this.activity = activity;
        this.finish = finish;
        setTitle(R.string.videobb_app_name);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding on every side, for example 32 px at density 2.
        int pad = DimenUtil.dpToPx(activity, 16);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(activity);
        message.setText(R.string.confirm_save_message);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(activity);
        saveButton = addButton(buttons, R.string.confirm_save);
        discardButton = addButton(buttons, R.string.confirm_discard);
        // Cancel's button is not kept, so a tap on it matches neither branch of onClick and only
        // dismisses.
        addButton(buttons, R.string.videobb_cancel);
        root.addView(buttons);
        setContentView(root);
    }

    private Button addButton(LinearLayout parent, int textId) {
        Button button = new Button(activity);
        button.setText(textId);
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, so it is gone before the activity exports, saves or
        // finishes.
        dismiss();
        if (view == saveButton) {
            // Buttons are told apart by reference, since they are created here without ids.
            if (activity instanceof VideoBBMain) {
                ((VideoBBMain) activity).startExport();
            } else {
                ((VideoBBPhotoEditActivityVideoBB) activity).saveImage(finish);
            }
        } else if (view == discardButton) {
            // Discard in the slideshow editor ignores finish and always closes the activity.
            if (activity instanceof VideoBBMain) {
                activity.finish();
            } else if (finish) {
                ((VideoBBPhotoEditActivityVideoBB) activity).returnResult();
            } else {
                ((VideoBBPhotoEditActivityVideoBB) activity).loadNextItem();
            }
        }
    }
}
