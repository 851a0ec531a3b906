/*
 * Ties an image description to the LayerImageView that shows it, along with a show flag and an
 * order number. All four are plain mutable properties with no checks on their values.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.model;

import com.weldelix.videomaker.slideshow.MusicVideo.widget.LayerImageView;

public class VideoBBMiniLayerItem {
    private VideoBBMImageUri uriImage;

    private LayerImageView imageLayer;

    private boolean show;

    /**
     * Only the three-argument constructor keeps this default of 4; the four-argument form
     * overwrites it.
     */
    private int order = 4;

    public VideoBBMiniLayerItem(VideoBBMImageUri uriImage, LayerImageView imageLayer, int order, boolean show) {
        this.imageLayer = imageLayer;
        this.order = order;
        this.show = show;
        this.uriImage = uriImage;
    }

    /**
     * Leaves order at 4, so every item made this way has the same order until setOrder is called.
     */
    public VideoBBMiniLayerItem(VideoBBMImageUri uriImage, LayerImageView imageLayer, boolean show) {
        this.uriImage = uriImage;
        this.imageLayer = imageLayer;
        this.show = show;
    }

    public VideoBBMImageUri getUriImage() {
        return uriImage;
    }

    public void setUriImage(VideoBBMImageUri uriImage) {
        this.uriImage = uriImage;
    }

    public LayerImageView getImageLayer() {
        return imageLayer;
    }

    public void setImageLayer(LayerImageView imageLayer) {
        this.imageLayer = imageLayer;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
