/*
 * Describes an image either by full-size and thumbnail path strings or by an int drawable value,
 * with a flag for which form is meant. The two-string constructor makes sure both paths carry a
 * file prefix, while the other constructors store their values as given.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.model;

import unnamed.Constants;

public class VideoBBMImageUri {

    private String urlFull;

    private String urlThuml;

    private int urlDrawable;

    /**
     * False unless set by the (int, boolean) constructor or by setDrawable.
     */
    private boolean drawable = false;

    public VideoBBMImageUri(String urlFull, String urlThuml) {
        // Both paths follow the same rule: a path that does not start with
        // Constants.FILE_URI_PREFIX gets Constants.FILE_PREFIX put in front of it. A null argument
        // throws NullPointerException from startsWith.
        if (!urlFull.startsWith(Constants.FILE_URI_PREFIX)) {
            this.urlFull = Constants.FILE_PREFIX + urlFull;
        } else {
            this.urlFull = urlFull;
        }

        if (!urlThuml.startsWith(Constants.FILE_URI_PREFIX)) {
            this.urlThuml = Constants.FILE_PREFIX + urlThuml;
        } else {
            this.urlThuml = urlThuml;
        }

    }

    public VideoBBMImageUri(int urlDrawable) {
        this.urlDrawable = urlDrawable;
    }


    /**
     * Takes the thumbnail before the full path, the reverse of the two-string constructor, and
     * stores both without adding any prefix.
     */
    public VideoBBMImageUri(boolean drawable, String urlThuml, String urlFull) {
        this.urlFull = urlFull;
        this.urlThuml = urlThuml;
    }

    public VideoBBMImageUri(int urlDrawable, boolean drawable) {
        this.urlDrawable = urlDrawable;
        this.drawable = drawable;
    }


    public String getUrlFull() {
        return urlFull;
    }


    public void setUrlFull(String urlFull) {
        this.urlFull = urlFull;
    }


    public String getUrlThuml() {
        return urlThuml;
    }


    public void setUrlThuml(String urlThuml) {
        this.urlThuml = urlThuml;
    }


    public int getUrlDrawable() {
        return urlDrawable;
    }


    public void setUrlDrawable(int urlDrawable) {
        this.urlDrawable = urlDrawable;
    }

    public boolean isDrawable() {
        return drawable;
    }

    public void setDrawable(boolean drawable) {
        this.drawable = drawable;
    }
}
