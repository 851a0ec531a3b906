/*
 * Mirrors drawable ids from R as public static int fields in Drawables. Each border_NN has a
 * thumb_border_NN with the same number, 01 to 03, so adding a border means adding both fields with
 * a matching number.
 */
package com.weldelix.videomaker.slideshow.MusicVideo;

/**
 * Drawable ids the photo editor finds by field name, through reflection over Drawables.
 */
public class ResourceIds {

    /**
     * Border thumbnails (Constants.BORDER_THUMB_PREFIX) and the borders they stand for
     * (Constants.BORDER_PREFIX). The n-th thumbnail pairs with the n-th border, so both lists
     * have the same numbers and sort in step.
     */
    public static class Drawables {
        public static int border_01 = R.drawable.border_01;
        public static int border_02 = R.drawable.border_02;
        public static int border_03 = R.drawable.border_03;
        public static int thumb_border_01 = R.drawable.thumb_border_01;
        public static int thumb_border_02 = R.drawable.thumb_border_02;
        public static int thumb_border_03 = R.drawable.thumb_border_03;
    }
}
