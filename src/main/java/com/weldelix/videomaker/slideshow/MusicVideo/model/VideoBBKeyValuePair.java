/*
 * Pairs a string key with an untyped value, and the two getters read that value as different
 * types. getColor expects a VideoBBCustomizeSpinnersAdapter.OptionTypes and maps it to a color
 * int, while getScrollOption expects an Integer. Which getter works depends on what the caller
 * stored.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.model;

import android.content.Context;
import android.graphics.Color;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.VideoBBCustomizeSpinnersAdapter;

public class VideoBBKeyValuePair {

    private String key;
    private Object value;

    public VideoBBKeyValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public int getColor(Context context) {
        int color;

        // A null value or one that is not an option fails this instanceof test and reaches the
        // ClassCastException below. BLACK and INSET read app color resources, and every other
        // option gives Color.WHITE.
        if (value instanceof VideoBBCustomizeSpinnersAdapter.OptionTypes) {
            switch ((VideoBBCustomizeSpinnersAdapter.OptionTypes) value) {
                case BLACK:
                    color = context.getResources().getColor(R.color.black);
                    break;
                case INSET:
                    color = context.getResources().getColor(R.color.inset);
                    break;
                default:
                    color = Color.WHITE;
                    break;
            }
        } else {
            throw new ClassCastException("Wrong type of value, the value must be VideoBBCustomizeSpinnersAdapter.OptionTypes");
        }

        return color;
    }

    public String getKey() {
        return key;
    }

    public int getScrollOption() {
        // Unboxes value directly: a value that is not an Integer throws ClassCastException, and a
        // null value throws NullPointerException.
        return (Integer) value;
    }
}
