/*
 * Serializable link pairing one channel id with one category id.
 */
package ua.calvatix.livechannels.model;

import java.io.Serializable;

public interface ChannelCategory extends Serializable {
    int getChannelId();

    int getCategoryId();
}
