/*
 * One channel entry, with name, URL, logo, tvg name and group taken from #EXTINF and URL lines,
 * plus headers and option lines.
 */
package ua.calvatix.livechannels.m3u;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlaylistChannel extends MediaEntry {
    private String channelName;
    private String url;
    private String logo;
    private String tvgName;
    private String group;
    /**
     * Filled through getHttpHeaders by #EXTVLCOPT lines and by the '|' pieces of the URL line; a
     * later value for the same name replaces the earlier one.
     */
    private ArrayMap<String, String> httpHeaders = new ArrayMap<>();
    /**
     * Option lines in file order, each the trimmed text after the #EXTVLCOPT: prefix.
     */
    private List<String> vlcOptions = new ArrayList<>();



    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Returns the map field itself, which the parser writes into directly.
     */
    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setAudioTrack(String value) {
    }

    public void setDuration(int duration) {
    }

    public void setTvgName(String tvgName) {
        this.tvgName = tvgName;
    }

    public String getTvgName() {
        return tvgName;
    }

    public String getLogo() {
        return logo;
    }

    public List<String> getVlcOptions() {
        return vlcOptions;
    }
}
