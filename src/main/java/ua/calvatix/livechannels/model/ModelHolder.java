/*
 * Builds two requery entity models once, in static initializers: `playlists` with the category,
 * channel-category, channel and custom-playlist entity types, and `epg` holding only the programme
 * record type; the repositories pass them to DatabaseSource.
 */
package ua.calvatix.livechannels.model;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class ModelHolder {
    public static final EntityModel playlistsModel;
    static {
        EntityModelBuilder builder = new EntityModelBuilder("playlists");
        builder.addType(CategoryEntity.$TYPE);
        builder.addType(ChannelCategoryEntity.$TYPE);
        builder.addType(ChannelEntity.$TYPE);
        builder.addType(CustomPlaylistEntity.$TYPE);
        playlistsModel = builder.build();
    }

    public static final EntityModel epgModel;
    static {
        EntityModelBuilder builder = new EntityModelBuilder("epg");
        builder.addType(EPGRecordEntity.$TYPE);
        epgModel = builder.build();
    }
}
