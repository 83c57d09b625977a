/*
 * Holds the playback attributes shared by the playlist header and by each channel.
 * M3UParser.parseMediaEntry can therefore fill either one, and Playlist.addChannel can copy header
 * values onto channels.
 */
package ua.calvatix.livechannels.m3u;

import android.text.TextUtils;

public abstract class MediaEntry {
    private String mimeType;
    private String plugin;
    private String type;
    private String aspectRatio;
    private String dlnaExtras;
    /**
     * 0 means unset: Playlist.addChannel overrides only a channel value of 0, and a value that
     * failed to parse arrives as -1.
     */
    private int deinterlace = 0;
    private String shift;

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setDeinterlace(int deinterlace) {
        this.deinterlace = deinterlace;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public String getDlnaExtras() {
        return dlnaExtras;
    }

    public void setDlnaExtras(String dlnaExtras) {
        this.dlnaExtras = dlnaExtras;
    }



    public int getDeinterlace() {
        return deinterlace;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return TextUtils.isEmpty(mimeType) ? "video/*" : mimeType;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public String getShift() {
        return shift;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
