/*
 * Holds one group entry: a PrefKeys.GroupType, a display label and an int drawable value, each
 * with its own getter and setter.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.model;

import unnamed.PrefKeys;

public class GroupModel {

    private PrefKeys.GroupType group;
    private String labelGroup;
    private int uriDrawable;

    public PrefKeys.GroupType getGroup() {
        return group;
    }

    public void setGroup(PrefKeys.GroupType group) {
        this.group = group;
    }

    public String getLabelGroup() {
        return labelGroup;
    }

    public void setLabelGroup(String labelGroup) {
        this.labelGroup = labelGroup;
    }

    public int getUriDrawable() {
        return uriDrawable;
    }

    public void setUriDrawable(int uriDrawable) {
        this.uriDrawable = uriDrawable;
    }

    /**
     * Stores all three arguments as given, with no null check, so getGroup and getLabelGroup can
     * return null.
     */
    public GroupModel(PrefKeys.GroupType group, String labelGroup, int uriDrawable) {
        this.group = group;
        this.labelGroup = labelGroup;
        this.uriDrawable = uriDrawable;
    }
}
