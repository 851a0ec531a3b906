/*
 * Rating prompt built from a layout supplied by the caller; the star buttons and an optional
 * update button all go to one click handler. One to three stars only close the dialog. Four or
 * five stars and the update button also open the app's own market page through
 * Constants.openMarket, using the package name of the given context.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

public class RateDialog extends Dialog implements View.OnClickListener {

    /**
     * The constructor always replaces the -1 default before onCreate uses it.
     */
    private int layoutId = -1;
    private Context context;
    private Button star1Button, star2Button, star3Button, star4Button, star5Button;
    private Button updateButton;

    public RateDialog(Context context, int layoutId) {
        super(context, R.style.PauseDialogTheme);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);

        star1Button = (Button) findViewById(R.id.img_rate_box_star1);
        star2Button = (Button) findViewById(R.id.img_rate_box_star2);
        star3Button = (Button) findViewById(R.id.img_rate_box_star3);
        star4Button = (Button) findViewById(R.id.img_rate_box_star4);
        star5Button = (Button) findViewById(R.id.img_rate_box_star5);
        // Only the first star is checked; a layout that has it must also have the other four,
        // since they are used without their own check.
        if (star1Button != null) {
            star1Button.setOnClickListener(this);
            star2Button.setOnClickListener(this);
            star3Button.setOnClickListener(this);
            star4Button.setOnClickListener(this);
            star5Button.setOnClickListener(this);
        }

        // The update button is optional, so layouts without it still work.
        updateButton = (Button) findViewById(R.id.btn_update_app);
        if (updateButton != null)
            updateButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_rate_box_star1:
            case R.id.img_rate_box_star2:
            case R.id.img_rate_box_star3:
                dismiss();
                break;

            case R.id.img_rate_box_star4:
                dismiss();
                Constants.openMarket(context, context.getPackageName());
                break;

            case R.id.img_rate_box_star5:
                dismiss();
                Constants.openMarket(context, context.getPackageName());
                break;

            // Opens the market first and relies on the fall-through to close the dialog, which is
            // the reverse of the order in the star cases.
            case R.id.btn_update_app:
                Constants.openMarket(context, context.getPackageName());
                // falls through to close the dialog
            default:
                // Any other clicked id also just closes the dialog.
                dismiss();
                break;
        }
    }
}
