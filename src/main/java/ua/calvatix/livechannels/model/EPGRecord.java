/*
 * Serializable read access to a channel id, start and end values, and a title.
 */
package ua.calvatix.livechannels.model;

import java.io.Serializable;

public interface EPGRecord extends Serializable {
    int getChannelId();

    long getStart();

    long getEnd();

    String getTitle();
}
