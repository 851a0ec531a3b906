/*
 * Shows a file's name, size, path, modification date and its read, write and hidden flags in a
 * dialog with no title and an OK button that closes it. onCreate fills the size line from the file
 * length. The handler can later replace it when it receives a message with code 100 that carries a
 * long size.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

import java.io.File;

public class PropertiesDialog extends Dialog {

    private File file;
    private Context context;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the dialog; the view lookup in handleMessage assumes onCreate has already set the content
     * view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    long size = msg.getData().getLong("CMD_SIZE_RESLUTION");
                    TextView tvSize = (TextView) findViewById(R.id.tv_info_size);
                    tvSize.setText(formatSize(size));
                    break;

                // Messages with any other code are ignored.
                default:
                    break;
            }
        }
    };

    public PropertiesDialog(Context context, File file) {
        super(context, R.style.PauseDialogTheme);
        this.file = file;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videobb_dialog_properties);

        ((TextView) findViewById(R.id.tv_file_name)).setText(file.getName());
        ((TextView) findViewById(R.id.tv_info_size)).setText(formatSize(file.length()));
        ((TextView) findViewById(R.id.tv_info_location)).setText(file.getPath());
        ((TextView) findViewById(R.id.tv_info_modified)).setText(Constants.formatDate(context, file.lastModified()));
        ((TextView) findViewById(R.id.tv_can_read)).setText(file.canRead() ? R.string.videobb_yes : R.string.videobb_no);
        ((TextView) findViewById(R.id.tv_can_write)).setText(file.canWrite() ? R.string.videobb_yes : R.string.videobb_no);
        ((TextView) findViewById(R.id.tv_is_hidden)).setText(file.isHidden() ? R.string.videobb_yes : R.string.videobb_no);
        findViewById(R.id.btn_ok_properties).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Below 1024 bytes only the raw byte string is shown. From 1024 up, the compact form from
     * Constants.formatSize comes first, followed by the raw count in parentheses; for 2048 that is
     * the compact text, then the resource string for 2048 in parentheses.
     */
    private String formatSize(long size) {
        if (size >= 1024) {
            return Constants.formatSize(size) + " (" + context.getResources().getString(R.string.videobb_file_size, size) + ")";
        } else {
            return context.getResources().getString(R.string.videobb_file_size, size);
        }
    }
}
