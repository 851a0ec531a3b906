/*
 * Text editor dialog with two modes. In TEXT mode the styled text is captured into a bitmap and
 * added as a layer; in CAPTION mode the text, size, color, typeface and gravity are handed to the
 * photo edit activity as a caption. Size, content, color and font are stored in PrefsUtil under
 * separate keys for each mode, and onCreate reads them back, so the next dialog in the same mode
 * starts where the last one ended. In TEXT mode, Next and Back step through the supplied image
 * list, and the current image picks the editor's background drawable. The font picker and the
 * style buttons share the typeface field, so a style click applies to the chosen font.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBMImageUri;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBPhotoEditActivityVideoBB;
import com.weldelix.videomaker.slideshow.MusicVideo.widget.ColorPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextEditDialog extends Dialog implements android.view.View.OnClickListener {

    String logTag = "VideoBB" + "DialogEditTextCreative";
    /**
     * The image whose drawable backs the editor in TEXT mode; Next and Back move it. A null image
     * gives the transparent pattern.
     */
    private VideoBBMImageUri currentImage;
    private List<VideoBBMImageUri> imageList;
    private Button nextButton;
    private Button backButton;
    private Button boldButton, italicButton, biButton, normalButton;
    private Button applyButton, cancelButton;
    private Button fontSelectorButton;
    private ImageView addButton, subButton;
    private ImageView gravityLeftButton;
    private ImageView gravityCenterButton;
    private ImageView colorSelectorButton;
    private EditText editText;
    private TextView fontSizeText;
    /**
     * Starts at 25, is replaced in the constructor by an integer resource, and is replaced again
     * in onCreate by the saved value for the mode.
     */
    private int fontSize = 25;
    /**
     * These defaults for text, textColor and fontPath are the fallbacks used when nothing is saved
     * for the mode.
     */
    private String text = "";
    private int textColor = Color.BLACK;
    /**
     * Asset file names from the fonts folder, without the folder prefix; row positions in the font
     * menu index into this list.
     */
    List<String> fontNames;
    /**
     * Null until onCreate loads the saved font; if loading fails it stays null, and the style
     * buttons then apply to the platform's default family.
     */
    Typeface typeface;
    private String fontPath = "fonts/victoria.ttf";
    private Constants.EditMode mode;
    private Activity activity;

    public TextEditDialog(Activity activity, Constants.EditMode mode, VideoBBMImageUri currentImage,
                          List<VideoBBMImageUri> imageList) {
        super(activity, R.style.PauseDialogTheme);
        this.activity = activity;
        this.currentImage = currentImage;
        this.imageList = imageList;
        this.mode = mode;
        fontSize = this.activity.getResources().getInteger(R.integer.message_box_text_default_size);
    }

    /**
     * Sets the dim behind the window to 0.9 on a scale of 0 to 1, which leaves the content behind
     * nearly dark.
     */
    public static void dimDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int currentIndex;
        switch (v.getId()) {
            case R.id.btn_next:
                // For example, with three images and the current one at index 2, Next stays at 2,
                // while from index 1 it moves to 2; Back clamps the same way at index 0.
                currentIndex = imageList.indexOf(currentImage);
                // Logs the list size, the index and whether an image is set, run together without
                // separators.
                AppLog.log("btn_next", imageList.size() + "btn_next: " + currentIndex + (currentImage != null));
                if (currentIndex < imageList.size() - 1) {
                    ++currentIndex;
                }
                currentImage = imageList.get(currentIndex);
                updateBackground();
                break;
            case R.id.btn_back:
                currentIndex = imageList.indexOf(currentImage);
                if (currentIndex > 0) {
                    --currentIndex;
                }
                currentImage = imageList.get(currentIndex);
                updateBackground();
                break;
            case R.id.btn_type_bold:
                editText.setTypeface(typeface, Typeface.BOLD);
                break;
            case R.id.btn_type_italic:
                editText.setTypeface(typeface, Typeface.ITALIC);
                break;
            case R.id.btn_type_bi:
                editText.setTypeface(typeface, Typeface.BOLD_ITALIC);
                break;
            case R.id.btn_type_n:
                editText.setTypeface(typeface, Typeface.NORMAL);
                break;
            case R.id.btn_gravity_left:
                // The gravity set here is what CAPTION mode passes to the activity on Apply.
                editText.setGravity(Gravity.CENTER_VERTICAL);
                break;
            case R.id.btn_gravity_center:
                editText.setGravity(Gravity.CENTER);
                break;
            case R.id.btn_sub:
                // Each click changes the size by one sp and saves it at once under the key for the
                // current mode, so 25 becomes 24; the label and the editor follow immediately.
                fontSize--;
                if (mode == Constants.EditMode.CAPTION)
                    PrefsUtil.put(Constants.KEY_CAPTION_SIZE, fontSize);
                else
                    PrefsUtil.put(Constants.KEY_TEXT_SIZE, fontSize);

                fontSizeText.setText(activity.getString(R.string.videobb_fontsize) + ": " + fontSize);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                break;
            case R.id.btn_add:
                fontSize++;
                if (mode == Constants.EditMode.CAPTION)
                    PrefsUtil.put(Constants.KEY_CAPTION_SIZE, fontSize);
                else
                    PrefsUtil.put(Constants.KEY_TEXT_SIZE, fontSize);

                fontSizeText.setText(activity.getString(R.string.videobb_fontsize) + ": " + fontSize);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                break;
            case R.id.btn_color_selector:
                showColorPicker();
                break;
            case R.id.btn_font_selector:
                // Passes the Apply button as the view the font menu is shown from.
                showFontPicker(applyButton);
                break;
            case R.id.btn_apply:
                // Clears the composing text and removes focus before the text is captured or
                // handed on.
                editText.clearComposingText();
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                // add the new image with edited text
                if (mode == Constants.EditMode.TEXT) {
                    // The cache is read while enabled, copied into a bitmap, then disabled and
                    // destroyed; the bitmap is added as a layer only when the host is the photo
                    // edit activity.
                    editText.setDrawingCacheEnabled(true);
                    Bitmap temp = Bitmap.createBitmap(editText.getDrawingCache());
                    editText.setDrawingCacheEnabled(false);
                    if (activity instanceof VideoBBPhotoEditActivityVideoBB)
                        ((VideoBBPhotoEditActivityVideoBB) activity).addBitmapLayer(temp, false);
                    editText.destroyDrawingCache();
                    // Content and color are saved only on Apply; size and font were already saved
                    // when they were changed.
                    PrefsUtil.put(Constants.KEY_TEXT_CONTENT, editText.getText().toString());
                    PrefsUtil.put(Constants.KEY_TEXT_COLOR, editText.getCurrentTextColor());
                } else {
                    // The caption and its saved text and color are passed and stored only when the
                    // host is the photo edit activity; with any other host nothing is kept.
                    if (activity instanceof VideoBBPhotoEditActivityVideoBB) {
                        ((VideoBBPhotoEditActivityVideoBB) activity).setCaption(editText.getText().toString(),
                                                                                fontSize,
                                                                                editText.getCurrentTextColor(),
                                                                                editText.getTypeface(),
                                                                                editText.getGravity());
                        PrefsUtil.put(Constants.KEY_CAPTION_TEXT, editText.getText().toString());
                        PrefsUtil.put(Constants.KEY_CAPTION_COLOR, editText.getCurrentTextColor());
                    }
                }
                // Both modes end by turning done mode off on the host and then closing.
                if (activity instanceof VideoBBPhotoEditActivityVideoBB)
                    ((VideoBBPhotoEditActivityVideoBB) activity).setDoneMode(false);
                dismiss();
                break;
            case R.id.btn_cancel:
                // Resets style and gravity on the editor before closing; size and font changes
                // already written to preferences stay saved.
                editText.setTypeface(null, Typeface.NORMAL);
                editText.setGravity(Gravity.LEFT);
                dismiss();
                break;
        }
    }

    // color picker
    void showColorPicker() {
        // The picker starts from textColor. Each color change is applied at once to the editor and
        // to textColor, dismissing the picker does not restore the earlier color, and the color
        // reaches preferences only on Apply.
        ColorPickerDialog cpd = new ColorPickerDialog(activity, textColor, false,
                                                      new ColorPickerDialog.ColorPickListener() {
                                                          @Override
                                                          public void onColorChanged(ColorPickerDialog dialog, int color) {
                                                              textColor = color;
                                                              editText.setTextColor(textColor);
                                                          }

                                                          @Override
                                                          public void onDismiss(ColorPickerDialog dialog) {
                                                          }

                                                      });
        cpd.showDialog();
    }

    /**
     * Lists the asset folder named fonts; any listing error is thrown to the caller, which catches
     * it.
     */
    private List<String> loadFontNames() throws Exception {
        List<String> fontNames = new ArrayList<String>();
        fontNames.addAll(Arrays.asList(activity.getAssets().list("fonts")));

        return fontNames;
    }

    // font picker

    public void showFontPicker(View parent) {
        final ContextMenuDialog fontMenu;
        try {
            fontMenu = new ContextMenuDialog(activity, LinearLayout.VERTICAL);
            // a missing list fails on iteration and is caught below
            if (fontNames == null || !fontNames.isEmpty()) {
                int i = 0;
                for (String fontName : fontNames) {
                    // Every item gets the same label and icon, with its list position as its id;
                    // the listener maps the clicked row back to fontNames, so the items must stay
                    // in list order.
                    ContextMenuItem fontItem = new ContextMenuItem(i, activity.getString(R.string.videobb_app_name), activity.getResources().getDrawable(R.drawable.videobb_btn_add));
                    fontMenu.addItem(fontItem, "fonts/" + fontName);
                    i++;
                }
                fontMenu.setListener(new ContextMenuDialog.ContextMenuListener() {
                    @Override
                    public void onItemClick(ContextMenuDialog dialog, int row, int id) {
                        // Picking a font replaces the shared typeface, applies it to the editor
                        // and saves its asset path under the key for the current mode.
                        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontNames.get(row));
                        editText.setTypeface(typeface);
                        if (mode == Constants.EditMode.CAPTION)
                            PrefsUtil.put(Constants.KEY_CAPTION_FONT, "fonts/" + fontNames.get(row));
                        else
                            PrefsUtil.put(Constants.KEY_TEXT_FONT, "fonts/" + fontNames.get(row));
                    }
                });

                // When the font list is empty, no menu is shown.
                fontMenu.show(parent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, because window features cannot be
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobb_message_box);
        TextEditDialog.dimDialog(this);
        editText = (EditText) findViewById(R.id.ed_content);
        nextButton = (Button) findViewById(R.id.btn_next);
        boldButton = (Button) findViewById(R.id.btn_type_bold);
        backButton = (Button) findViewById(R.id.btn_back);
        biButton = (Button) findViewById(R.id.btn_type_bi);
        italicButton = (Button) findViewById(R.id.btn_type_italic);
        normalButton = (Button) findViewById(R.id.btn_type_n);

        gravityLeftButton = (ImageView) findViewById(R.id.btn_gravity_left);
        gravityCenterButton = (ImageView) findViewById(R.id.btn_gravity_center);

        colorSelectorButton = (ImageView) findViewById(R.id.btn_color_selector);
        fontSelectorButton = (Button) findViewById(R.id.btn_font_selector);
        subButton = (ImageView) findViewById(R.id.btn_sub);
        addButton = (ImageView) findViewById(R.id.btn_add);
        applyButton = (Button) findViewById(R.id.btn_apply);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        fontSizeText = (TextView) findViewById(R.id.tv_font_size);

        editText.clearComposingText();

        // CAPTION mode tints a white pattern with the host's background color through a multiply
        // filter, so the pattern takes on that color; it also hides Next and Back, which only
        // serve TEXT mode.
        if (mode == Constants.EditMode.CAPTION) {
            if (activity instanceof VideoBBPhotoEditActivityVideoBB) {
                int color = ((VideoBBPhotoEditActivityVideoBB) activity).getBgColor();
                AppLog.log(logTag, "color: " + color);
                editText.setBackgroundResource(R.drawable.videobb_white_pattern);
                editText.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
            backButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            fontSize = PrefsUtil.get(Constants.KEY_CAPTION_SIZE, fontSize);
            text = PrefsUtil.get(Constants.KEY_CAPTION_TEXT, text);
            textColor = PrefsUtil.get(Constants.KEY_CAPTION_COLOR, textColor);
            fontPath = PrefsUtil.get(Constants.KEY_CAPTION_FONT, fontPath);
        } else {
            // TEXT mode sets the background from the current image and keeps both navigation
            // buttons visible.
            updateBackground();
            backButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            fontSize = PrefsUtil.get(Constants.KEY_TEXT_SIZE, fontSize);
            text = PrefsUtil.get(Constants.KEY_TEXT_CONTENT, text);
            textColor = PrefsUtil.get(Constants.KEY_TEXT_COLOR, textColor);
            fontPath = PrefsUtil.get(Constants.KEY_TEXT_FONT, fontPath);
        }

        // The loaded values are applied only after both branches have run, so each mode's saved
        // settings reach the editor.
        editText.setTextColor(textColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        editText.setText(text);
        fontSizeText.setText(activity.getString(R.string.videobb_fontsize) + ": " + fontSize);

        // add event listener
        nextButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        biButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        gravityLeftButton.setOnClickListener(this);
        gravityCenterButton.setOnClickListener(this);
        colorSelectorButton.setOnClickListener(this);
        fontSelectorButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // load fonts
        try {
            // Fonts load last. If listing the fonts or creating the saved font fails, the
            // exception is printed, the editor keeps its default typeface and typeface stays null.
            fontNames = loadFontNames();
            typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
            editText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a drawable name from the image URL: the last path segment is lowercased, ".png" is
     * removed and "videobb_" is added in front, so a segment Frame_01.PNG gives videobb_frame_01.
     * getIdentifier returns 0 when no such drawable exists, and then the transparent pattern is
     * used.
     */
    private void updateBackground() {
        try {
            // An image whose URL is null leaves the background as it is; only a null image selects
            // the transparent pattern.
            if (currentImage != null && currentImage.getUrlFull() != null) {
                int resId = activity.getResources().getIdentifier("videobb_" + Uri.parse(currentImage.getUrlFull()).getLastPathSegment().toLowerCase()
                                                                                                 .replace(".png", ""),
                                                                  "drawable", activity.getPackageName());
                if (resId != 0) {
                    editText.setBackgroundResource(resId);
                } else
                    editText.setBackgroundResource(R.drawable.videobb_transparent_pattern);
            } else if (currentImage == null)
                editText.setBackgroundResource(R.drawable.videobb_transparent_pattern);
        } catch (Exception e) {
            // Errors while parsing or looking up the drawable are printed, and the background is
            // left unchanged.
            e.printStackTrace();
        }
    }
}
