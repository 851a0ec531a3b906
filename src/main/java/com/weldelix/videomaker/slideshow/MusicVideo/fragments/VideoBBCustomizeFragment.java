/*
 * Lets the user tune layout settings through three seek bars (gap, speed, divider height) and four
 * spinners (fill colour, manual and automatic fast-scroll option, divider colour). The host
 * activity must implement CustomizeListener, which onAttach captures, and each control change is
 * pushed to it at once. Starting values are read from PrefsUtil whenever the controls are set up,
 * in onCreateView or refresh. The seven current values are written back only in onDestroy.
 * onCreate must run before the view is built, because the scroll spinners index into the
 * scrollFaster array it loads.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.CustomizeSpinnerAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBKeyValuePair;

import java.util.ArrayList;
import java.util.List;

import unnamed.Direction;
import unnamed.PrefKey;
import unnamed.PrefsUtil;

public class VideoBBCustomizeFragment extends Fragment {
    private static final String TAG = VideoBBCustomizeFragment.class.getSimpleName();

    private CustomizeSpinnerAdapter adapter;
    /**
     * Each spinner setup rebuilds these lists, so each field holds the last list built. Both
     * builds of a kind have the same entries, so spinnerListener can look up any spinner's
     * position in them.
     */
    private List<VideoBBKeyValuePair> scrollOptions;
    private List<VideoBBKeyValuePair> colorOptions;
    /**
     * Loaded in onCreate from R.array.scrollFaster and indexed by Direction.index() in
     * buildScrollOptions.
     */
    private int[] scrollFasterOptions;

    /**
     * Current seek bar values: loaded from prefs, updated on every change and saved in onDestroy.
     */
    private int gapProgress;
    private int speedProgress;
    private int divHeightProgress;

    /**
     * Last reported index of each spinner, saved in onDestroy and restored with setSelection; each
     * stays 0 until a selection is reported.
     */
    private int fillGapPosition;
    private int manualScrollPosition;
    private int autoScrollPosition;
    private int dividersPosition;

    /**
     * Set in onAttach; the listeners below call it without a null check, so they rely on the
     * fragment being attached.
     */
    private CustomizeListener listener;

    SeekBar gapSeekBar;
    TextView gapValue;
    SeekBar speedSeekBar;
    TextView speedValue;
    SeekBar divHeightSeekBar;
    TextView divHeightValue;

    Spinner fillGapSpinner;
    Spinner scrollSpinner;
    Spinner autoScrollSpinner;
    Spinner dividerSpinner;

    /**
     * One listener serves all three seek bars and tells them apart by view id. Each branch stores
     * the value, shows it in the matching label and forwards it to the host.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
            switch (s.getId()) {
                case R.id.seekBarGap:
                    gapProgress = progress;
                    gapValue.setText(String.valueOf(gapProgress));
                    listener.setGap(gapProgress);
                    break;
                case R.id.seekBarSpeed:
                    speedProgress = progress;
                    speedValue.setText(String.valueOf(speedProgress));
                    listener.setSpeed(speedProgress);
                    break;
                case R.id.seekBarDivHeight:
                    divHeightProgress = progress;
                    divHeightValue.setText(String.valueOf(divHeightProgress));
                    listener.setDivHeight(divHeightProgress);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Shared by all four spinners and routed by view id. Colour spinners turn the position into a
     * colour through colorOptions, and scroll spinners turn it into the scrollFaster value held in
     * scrollOptions. For example, position 1 in scrollSpinner sends
     * scrollFasterOptions[Direction.LEFT.index()] to setScroll.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            switch (parent.getId()) {
                case R.id.fillGapSpinner:
                    fillGapPosition = pos;
                    int fillColor = colorOptions.get(pos).getColor(getActivity());
                    listener.setFillGap(fillColor);
                    break;
                case R.id.scrollSpinner:
                    manualScrollPosition = pos;
                    listener.setScroll(scrollOptions.get(pos).getScrollOption());
                    break;
                case R.id.autoScrollSpinner:
                    autoScrollPosition = pos;
                    listener.setAutoScroll(scrollOptions.get(pos).getScrollOption());
                    break;
                case R.id.dividerSpinner:
                    dividersPosition = pos;
                    int dividerColor = colorOptions.get(pos).getColor(getActivity());
                    // Only the divider maps white (the empty option) to transparent. The fill-gap
                    // branch passes its colour on unchanged.
                    if (dividerColor == Color.WHITE) {
                        dividerColor = getResources().getColor(android.R.color.transparent);
                    }
                    ColorDrawable divDrawable = new ColorDrawable(dividerColor);
                    listener.setDividerDrawable(divDrawable);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public static Fragment newInstance() {
        return new VideoBBCustomizeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*initialize scroll-faster options*/
        scrollFasterOptions = getActivity().getResources().getIntArray(R.array.scrollFaster);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.videobb_fragment_customize, container, false);

        gapSeekBar = (SeekBar) v.findViewById(R.id.seekBarGap);
        gapValue = (TextView) v.findViewById(R.id.seekBarGapValue);
        speedSeekBar = (SeekBar) v.findViewById(R.id.seekBarSpeed);
        speedValue = (TextView) v.findViewById(R.id.seekBarSpeedValue);
        divHeightSeekBar = (SeekBar) v.findViewById(R.id.seekBarDivHeight);
        divHeightValue = (TextView) v.findViewById(R.id.seekBarDivHeightValue);
        fillGapSpinner = (Spinner) v.findViewById(R.id.fillGapSpinner);
        scrollSpinner = (Spinner) v.findViewById(R.id.scrollSpinner);
        autoScrollSpinner = (Spinner) v.findViewById(R.id.autoScrollSpinner);
        dividerSpinner = (Spinner) v.findViewById(R.id.dividerSpinner);

        // The views are looked up first because setupControls writes to every one of these fields.
        setupControls();

        return v;
    }

    /**
     * Order matters: values must be loaded before they are shown and before the seek bars are
     * positioned. Any exception stops the remaining steps and is only printed, which leaves later
     * controls unset.
     */
    private void setupControls() {
        try {
            loadProgress();
            showValues();
            bindSeekBars();
            setupSpinners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress is set before the listener is attached, so restoring a stored value does not call
     * back into the host.
     */
    private void bindSeekBars() {
        gapSeekBar.setProgress(gapProgress);
        gapSeekBar.setOnSeekBarChangeListener(seekBarListener);

        speedSeekBar.setProgress(speedProgress);
        speedSeekBar.setOnSeekBarChangeListener(seekBarListener);

        divHeightSeekBar.setProgress(divHeightProgress);
        divHeightSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private void showValues() {
        gapValue.setText(String.valueOf(gapProgress));
        speedValue.setText(String.valueOf(speedProgress));
        divHeightValue.setText(String.valueOf(divHeightProgress));
    }

    /**
     * Reads the three stored values; what PrefsUtil returns for a key never written is decided
     * there.
     */
    private void loadProgress() {
        gapProgress = PrefsUtil.getInt(PrefKey.GAP_PROGRESS);
        speedProgress = PrefsUtil.getInt(PrefKey.SPEED_PROGRESS);
        divHeightProgress = PrefsUtil.getInt(PrefKey.DIV_HEIGHT_PROGRESS);
    }

    /**
     * Spinners are set up in turn, and an exception in one skips the ones after it.
     */
    private void setupSpinners() {
        try {
            setupFillGapSpinner();
            setupManualScrollSpinner();
            setupAutoScrollSpinner();
            setupDividerSpinner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupFillGapSpinner() {
        colorOptions = buildColorOptions();
        Spinner spinner = initSpinner(fillGapSpinner, colorOptions, getString(R.string.videobb_fillgap));
        // initSpinner has already bound spinnerListener, so when the spinner reports the restored
        // selection, the host receives it too.
        spinner.setSelection(PrefsUtil.getInt(PrefKey.FILL_GAP_POSITION));
    }

    private void setupManualScrollSpinner() {
        scrollOptions = buildScrollOptions();
        Spinner spinner = initSpinner(scrollSpinner, scrollOptions, getString(R.string.videobb_manual_fast_scroll));
        spinner.setSelection(PrefsUtil.getInt(PrefKey.MANUAL_SCROLL_POSITION));
    }

    private void setupAutoScrollSpinner() {
        scrollOptions = buildScrollOptions();
        Spinner spinner = initSpinner(autoScrollSpinner, scrollOptions, getString(R.string.videobb_auto_fast_scroll));
        spinner.setSelection(PrefsUtil.getInt(PrefKey.AUTO_SCROLL_POSITION));
    }

    private void setupDividerSpinner() {
        colorOptions = buildColorOptions();
        Spinner spinner = initSpinner(dividerSpinner, colorOptions, getString(R.string.videobb_dividers));
        spinner.setSelection(PrefsUtil.getInt(PrefKey.DIVIDERS_POSITION));
    }

    /**
     * Builds a fresh adapter for each spinner, overwriting the shared adapter field, and binds
     * spinnerListener. It returns the spinner it was given even when that setup throws.
     */
    private Spinner initSpinner(Spinner spinner, List<VideoBBKeyValuePair> options, String hint) {
        try {
            adapter = new CustomizeSpinnerAdapter(getActivity(), options, hint);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(spinnerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spinner;
    }

    /**
     * Position 0 is right and position 1 is left. Each value is the scrollFaster option at that
     * direction's index, e.g. position 1 yields scrollFasterOptions[Direction.LEFT.index()].
     */
    private List<VideoBBKeyValuePair> buildScrollOptions() {
        return new ArrayList<VideoBBKeyValuePair>() {{
            add(new VideoBBKeyValuePair(getString(R.string.videobb_right), scrollFasterOptions[Direction.RIGHT.index()]));
            add(new VideoBBKeyValuePair(getString(R.string.videobb_left), scrollFasterOptions[Direction.LEFT.index()]));
        }};
    }

    /**
     * The order fixes the positions (0 black, 1 inset, 2 empty), and these are what the stored
     * fill-gap and divider positions refer to.
     */
    private List<VideoBBKeyValuePair> buildColorOptions() {
        return new ArrayList<VideoBBKeyValuePair>() {{
            add(new VideoBBKeyValuePair(getString(R.string.videobb_black), CustomizeSpinnerAdapter.FillType.BLACK));
            add(new VideoBBKeyValuePair(getString(R.string.videobb_transparency), CustomizeSpinnerAdapter.FillType.INSET));
            add(new VideoBBKeyValuePair(getString(R.string.videobb_empty), CustomizeSpinnerAdapter.FillType.EMPTY));
        }};
    }

    /**
     * The listener is set here, before any view or callback exists. A host that does not implement
     * CustomizeListener fails at once with a message naming the interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CustomizeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + CustomizeListener.class.getSimpleName());
        }
    }

    /**
     * Reruns the full setup, so the controls return to the values last written by onDestroy rather
     * than to any newer in-memory ones.
     */
    public void refresh() {
        setupControls();
    }

    /**
     * Callbacks the host implements; each receives the value already mapped from its control, as a
     * plain int, a colour, a scroll option or a drawable.
     */
    public interface CustomizeListener {
        void setSpeed(int value);

        void setDividerDrawable(Drawable value);

        void setGap(int value);

        void setFillGap(int value);

        void setDivHeight(int value);

        void setAutoScroll(int value);

        void setScroll(int value);
    }

    /**
     * Persists all seven values under the keys that loadProgress and the spinner setup methods
     * read back.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        PrefsUtil.putInt(PrefKey.GAP_PROGRESS, gapProgress);
        PrefsUtil.putInt(PrefKey.SPEED_PROGRESS, speedProgress);
        PrefsUtil.putInt(PrefKey.DIV_HEIGHT_PROGRESS, divHeightProgress);
        PrefsUtil.putInt(PrefKey.FILL_GAP_POSITION, fillGapPosition);
        PrefsUtil.putInt(PrefKey.MANUAL_SCROLL_POSITION, manualScrollPosition);
        PrefsUtil.putInt(PrefKey.AUTO_SCROLL_POSITION, autoScrollPosition);
        PrefsUtil.putInt(PrefKey.DIVIDERS_POSITION, dividersPosition);
    }
}
