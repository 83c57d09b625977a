/*
 * Holds one channel's display, stream and playback values as plain fields, with no persistence
 * mapping. The PlaylistChannel constructor copies the logo, stream URL, name, group, tvg name and
 * a user-agent header. The ids, order number, audio stream and scale mode keep their defaults
 * until their setters are called. getMainGroupTitle derives a group name from the first entry of
 * the categories list.
 */
package ua.calvatix.livechannels.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ua.calvatix.livechannels.api.ChannelsApi;
import ua.calvatix.livechannels.m3u.PlaylistChannel;

/**
 * Plain channel record built from a PlaylistChannel. Serializing it also needs the CategoryData and
 * ChannelsApi.Category elements to be serializable.
 */
public class ChannelData implements Serializable {

    private int orderNumber;

    private int inextId;

    private String title;
    private String logoUrl;
    private String tvgName;
    private String tvgGroupTitle;
    private String streamUrl;
    private String customUserAgent;
    private int uniqueId;
    /**
     * Starts as an empty list, so getMainGroupTitle can call size() on a new instance. categories
     * has no setter; callers add to the list returned by getCategories.
     */
    private List<CategoryData> categories = new ArrayList<>();
    private int audioStream = 0;
    private int scaleMode = 0;
    private List<ChannelsApi.Category> inextCategories = new ArrayList<>();

    public ChannelData() {
    }

    /**
     * A null PlaylistChannel leaves the same state as the no-argument constructor.
     */
    public ChannelData(PlaylistChannel ch) {
        if (ch != null) {
            logoUrl = ch.getLogo();
            streamUrl = ch.getUrl();
            title = ch.getChannelName();

            tvgGroupTitle = ch.getGroup();
            tvgName = ch.getTvgName();

            // With no header map, customUserAgent stays null. Because the match ignores case,
            // "User-Agent" and "USER-AGENT" both qualify.
            if (ch.getHttpHeaders() != null) {
                // the first header named "user-agent" (any case) wins
                for (String headerName: ch.getHttpHeaders().keySet()) {
                    if ("user-agent".equalsIgnoreCase(headerName)) {
                        customUserAgent = ch.getHttpHeaders().get(headerName);
                        break;
                    }
                }
            }
        }
    }

    public int getAudioStream() {
        return audioStream;
    }
    /**
     * Returns the live list itself, so changes made by callers show up in getMainGroupTitle.
     */
    public List<CategoryData> getCategories() {
        return categories;
    }
    public String getCustomUserAgent() {
        return customUserAgent;
    }

    public int getINextId() {
        return inextId;
    }
    public List<ChannelsApi.Category> getInextCategories() {
        return inextCategories;
    }
    public String getLogoUrl() {
        return logoUrl;
    }
    /**
     * Uses the first category's name, not tvgGroupTitle. For example, categories [News, Sports]
     * give "News", and an empty list gives "".
     */
    public String getMainGroupTitle() {

        if (getCategories().size() > 0) {
            return getCategories().get(0).getName();
        } else {
            return "";
        }

    }
    public int getOrderNumber() {
        return orderNumber;
    }
    public int getScaleMode() {
        return scaleMode;
    }
    public String getStreamUrl() {
        return streamUrl;
    }
    public String getTVGGroupTitle() {
        return tvgGroupTitle;
    }
    public String getTitle() {
        return title;
    }

    public String getTvgName() {
        return tvgName;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setAudioStream(int audioStream) {
        this.audioStream = audioStream;
    }
    public void setCustomUserAgent(String customUserAgent) {
        this.customUserAgent = customUserAgent;
    }
    public void setINextId(int inextId) {
        this.inextId = inextId;
    }
    /**
     * Replaces the list object itself instead of copying its elements.
     */
    public void setInextCategories(List<ChannelsApi.Category> inextCategories) {
        this.inextCategories = inextCategories;
    }
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
    public void setTVGGroupTitle(String tvgGroupTitle) {
        this.tvgGroupTitle = tvgGroupTitle;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTvgName(String tvgName) {
        this.tvgName = tvgName;
    }
    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }
}
