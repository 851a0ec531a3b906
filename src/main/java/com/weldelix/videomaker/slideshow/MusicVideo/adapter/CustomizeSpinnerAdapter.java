/*
 * BaseAdapter over a list of VideoBBKeyValuePair options that draws each row from one inflated
 * TextView layout. The closed view puts the hint before the key, and the drop-down shows the key
 * only. Both reuse a recycled view when there is one.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.VideoBBCustomizeSpinnersAdapter.OptionTypes;
import com.weldelix.videomaker.slideshow.MusicVideo.model.VideoBBKeyValuePair;

import java.util.List;

/**
 * Spinner of the customize panel. The closed spinner shows the hint and the chosen option's key,
 * the drop-down the keys alone.
 */
public class CustomizeSpinnerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and read on every call, so changes to the list show once the spinner
     * refreshes.
     */
    private List<VideoBBKeyValuePair> options;
    private String hint;

    /** The colour options; they are the OptionTypes that VideoBBKeyValuePair.getColor reads. */
    public interface FillType {
        /**
         * Interface fields are implicitly public static final, so these are fixed aliases for the
         * OptionTypes constants.
         */
        OptionTypes BLACK = OptionTypes.BLACK;
        OptionTypes INSET = OptionTypes.INSET;
        OptionTypes EMPTY = OptionTypes.EMPTY;
    }

    public CustomizeSpinnerAdapter(Context context, List<VideoBBKeyValuePair> options, String hint) {
        this.context = context;
        this.options = options;
        this.hint = hint;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView text = row(view, parent);
        // With hint "Fill" and key "Black" the closed spinner reads "Fill: Black".
        text.setText(hint + ": " + options.get(position).getKey());
        return text;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        TextView text = row(view, parent);
        text.setText(options.get(position).getKey());
        return text;
    }

    private TextView row(View view, ViewGroup parent) {
        // The layout's root must be a TextView, since both new and recycled views are cast to one.
        return (TextView) (view != null ? view : LayoutInflater.from(context).inflate(R.layout.videobb_item_customize_spinner, parent, false));
    }
}
