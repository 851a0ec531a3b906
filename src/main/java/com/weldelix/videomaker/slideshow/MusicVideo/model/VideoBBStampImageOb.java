package com.weldelix.videomaker.slideshow.MusicVideo.model;

import unnamed.Constants;

/**
 * Each constructor fills only its own fields. The one-argument form leaves the title and both
 * groups null, and the others set either the group name or the group, never both.
 */
public class VideoBBStampImageOb {
    private int uriDrawable;
    private String titleImage;
    private Constants.ToolType groupName;
    private Constants.GroupType group;

    public VideoBBStampImageOb(int uriDrawable) {
        this.uriDrawable = uriDrawable;
    }

    public VideoBBStampImageOb(int uriDrawable, String titleImage, Constants.ToolType groupName) {
        this.titleImage = titleImage;
        this.uriDrawable = uriDrawable;
        this.groupName = groupName;
    }

    /**
     * Goes through setmGroup, while the group-name constructor assigns its field directly.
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

    public Constants.ToolType getmGroupName() {
        return groupName;
    }

    public void setmGroupName(Constants.ToolType groupName) {
        this.groupName = groupName;
    }

    public Constants.GroupType getmGroup() {
        return group;
    }

    public void setmGroup(Constants.GroupType group) {
        this.group = group;
    }
}
