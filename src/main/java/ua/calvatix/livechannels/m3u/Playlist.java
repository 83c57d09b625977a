/*
 * Root of a parsed playlist, holding the header defaults inherited from MediaEntry and the ordered
 * channel list that M3UParser fills through addChannel.
 */
package ua.calvatix.livechannels.m3u;

import android.text.TextUtils;

import java.util.ArrayList;

public class Playlist extends MediaEntry {
    private ArrayList<PlaylistChannel> channels = new ArrayList<>();

    public void setName(String name) {
    }


    /**
     * Null is ignored. Each attribute the channel left empty takes the header's value when that is
     * set; deinterlace is copied only when the channel's is 0 and the header's is positive.
     * Channels keep file order.
     */
    public void addChannel(PlaylistChannel channel) {
        if(channel == null)
            return;
        if(TextUtils.isEmpty(channel.getAspectRatio()) && !TextUtils.isEmpty(getAspectRatio()))
            channel.setAspectRatio(getAspectRatio());
        if(TextUtils.isEmpty(channel.getMimeType()) && !TextUtils.isEmpty(getMimeType()))
            channel.setMimeType(getMimeType());
        if(TextUtils.isEmpty(channel.getDlnaExtras()) && !TextUtils.isEmpty(getDlnaExtras()))
            channel.setDlnaExtras(getDlnaExtras());
        if(TextUtils.isEmpty(channel.getType()) && !TextUtils.isEmpty(getType()))
            channel.setType(getType());
        if(TextUtils.isEmpty(channel.getPlugin()) && !TextUtils.isEmpty(getPlugin()))
            channel.setPlugin(getPlugin());
        if(TextUtils.isEmpty(channel.getShift()) && !TextUtils.isEmpty(getShift()))
            channel.setShift(getShift());
        if(channel.getDeinterlace() == 0 && getDeinterlace() > 0)
            channel.setDeinterlace(getDeinterlace());



        channels.add(channel);
    }

    public void setEpgUrl(String epgUrl) {
    }

    /**
     * Returns the list field itself, so changes made by a caller affect this playlist.
     */
    public ArrayList<PlaylistChannel> getChannels() {
        return channels;
    }

}
