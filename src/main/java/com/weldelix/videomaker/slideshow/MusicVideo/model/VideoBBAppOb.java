/*
 * Carries a version code, a content string, a message and a backup flag as one value. The
 * constructor passes every argument through its setter, and each getter returns the stored value
 * unchanged.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.model;

public class VideoBBAppOb {
    private int versionCode;
    private String content;
    private String message;

    public VideoBBAppOb(int versionCode, String content, String message, boolean backup) {
        setVersionCode(versionCode);
        setContent(content);
        setMessage(message);
        setBackup(backup);
    }

    /**
     * Declared after the constructor, but as an instance field it is still set up before the
     * constructor body calls setBackup.
     */
    private boolean backup;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isBackup() {
        return backup;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
