/*
 * Serializable read access to a saved playlist's integer id, name and URL.
 */
package ua.calvatix.livechannels.model;

import java.io.Serializable;

public interface CustomPlaylist extends Serializable, NamedLink {
    @Override
    int getId();

    @Override
    String getName();

    @Override
    String getUrl();
}
