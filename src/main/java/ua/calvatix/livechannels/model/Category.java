/*
 * Serializable read-only view of a category: its id, name, sort order and channel list.
 */
package ua.calvatix.livechannels.model;

import java.io.Serializable;
import java.util.List;

public interface Category extends Serializable {
    int getId();

    String getName();

    int getOrderNum();

    List<Channel> getChannels();
}
