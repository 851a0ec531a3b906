/*
 * Container for the three-value OptionTypes enum: BLACK, INSET and EMPTY.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.adapter;

/** Values of the customize panel's colour spinners, read back by VideoBBKeyValuePair.getColor. */
public class VideoBBCustomizeSpinnersAdapter {

    public enum OptionTypes {
        BLACK, INSET, EMPTY
    }
}
