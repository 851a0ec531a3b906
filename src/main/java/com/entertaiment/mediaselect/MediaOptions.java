/*
 * Holds a single media type value, set before the picker starts through
 * MediaPickerActivity.setOptions.
 */
package com.entertaiment.mediaselect;

/**
 * Options the picker is started with. Media type 0, the one the app sets, lists photos and videos.
 */
public class MediaOptions {

    private int mediaType;

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
