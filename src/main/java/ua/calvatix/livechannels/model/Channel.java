/*
 * Serializable read-only view of a channel: its ids, titles, logo and stream URLs, user agent,
 * ordering, scale and audio settings, and its categories.
 */
package ua.calvatix.livechannels.model;

import java.io.Serializable;
import java.util.List;

public interface Channel extends Serializable {
    int getUniqueId();

    String getTitle();

    String getLogoUrl();

    String getGroupTitle();

    String getTvgName();

    String getStreamUrl();

    String getCustomUserAgent();

    int getOrderNumber();

    int getInextId();

    int getScaleMode();

    int getSelectedAudio();

    List<Category> getCategories();
}
