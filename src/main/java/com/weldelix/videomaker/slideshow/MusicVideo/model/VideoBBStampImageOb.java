package com.weldelix.videomaker.slideshow.MusicVideo.model;

import unnamed.Constants;

/**
 * Each constructor fills only its own fields. The one-argument form leaves the title and both
 * groups null, and the others set either the tool type or the group, never both.
 */
public class VideoBBStampImageOb {
    private int uriDrawable;
    private String titleImage;
    private Constants.ToolType toolType;
    private Constants.GroupType group;

    public VideoBBStampImageOb(int uriDrawable) {
        this.uriDrawable = uriDrawable;
    }

    public VideoBBStampImageOb(int uriDrawable, String titleImage, Constants.ToolType toolType) {
        this.titleImage = titleImage;
        this.uriDrawable = uriDrawable;
        this.toolType = toolType;
    }

    /**
     * Goes through setmGroup, while the tool-type constructor assigns its field directly.
     */
    public VideoBBStampImageOb(int uriDrawable, String titleImage, Constants.GroupType group) {
        this.titleImage = titleImage;
        this.uriDrawable = uriDrawable;
        setmGroup(group);
    }

    public int getmUriDrawable() {
        return uriDrawable;
    }

    public void setmUriDrawable(int uriDrawable) {
        this.uriDrawable = uriDrawable;
    }

    public String getmTitleImage() {
        return titleImage;
    }

    public void setmTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public Constants.ToolType getToolType() {
        return toolType;
    }

    public void setToolType(Constants.ToolType toolType) {
        this.toolType = toolType;
    }

    public Constants.GroupType getmGroup() {
        return group;
    }

    public void setmGroup(Constants.GroupType group) {
        this.group = group;
    }
}
