/*
 * Header-less row pairing a channel with its list position, which always comes from the
 * constructor; getChannelId gives the channel's unique id, or 0 for a null channel.
 */
package ua.calvatix.livechannels.ui;

import androidx.leanback.widget.Row;

import ua.calvatix.livechannels.model.Channel;

public class ChannelEntry extends Row {
    private int position = 1;
    private Channel channel;

    public ChannelEntry(int position, Channel channel) {
        super(null);

        this.position = position;
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    public long getChannelId() {
        return (channel != null) ? channel.getUniqueId() : 0;
    }

    public int getPosition() {
        return position;
    }
}
