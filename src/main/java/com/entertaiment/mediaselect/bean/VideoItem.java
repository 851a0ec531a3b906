/*
 * Parcelable holder of one picked media item: its Uri, display name, video flag, and duration and
 * start in milliseconds. It travels between screens as a parcel, so writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package com.entertaiment.mediaselect.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked photo or video clip. Times are in milliseconds: start is where a clip begins playing
 * and duration how long the item lasts on the timeline.
 */
public class VideoItem implements Parcelable {

    private Uri uri;
    private String name;
    private boolean video;
    private int duration;
    private int start;

    /**
     * Duration and start are left at 0 until set.
     */
    public VideoItem(Uri uri, String name, boolean video) {
        this.uri = uri;
        this.name = name;
        this.video = video;
    }

    protected VideoItem(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        // The flag is stored as an int, 1 for a video and 0 otherwise.
        video = in.readInt() == 1;
        duration = in.readInt();
        start = in.readInt();
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * The time the item takes on the timeline; a trimmed clip keeps its trimmed length in
     * duration, so this is the duration.
     */
    public int getPlayLength() {
        return duration;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeInt(video ? 1 : 0);
        dest.writeInt(duration);
        dest.writeInt(start);
    }

    /**
     * Android uses CREATOR to rebuild items from a parcel, for example when
     * getParcelableArrayListExtra reads them back from an Intent.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
