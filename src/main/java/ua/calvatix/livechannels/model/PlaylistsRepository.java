/*
 * Shared base for playlists data access. It offers one lazily cached reactive store plus a factory
 * that builds fresh, uncached plain stores. Both open the `playlists` database at schema version 5
 * from the playlists model.
 */
package ua.calvatix.livechannels.model;

import android.content.Context;

import io.requery.android.sqlite.DatabaseSource;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveSupport;
import io.requery.sql.Configuration;
import io.requery.sql.EntityDataStore;

abstract class PlaylistsRepository {
    private static ReactiveEntityStore<Object> dataStore;

    /**
     * Each call builds a new EntityDataStore; nothing here keeps or closes it, so whoever calls it
     * holds the instance.
     */
    protected static
    EntityDataStore<Object> createPlaylistsStore(Context context) {
        DatabaseSource source = new DatabaseSource(context, ModelHolder.playlistsModel, "playlists", 5);
        Configuration configuration = source.getConfiguration();
        return new EntityDataStore<>(configuration);
    }

    /**
     * Synchronized, so concurrent first callers receive the same single cached store.
     */
    protected static synchronized ReactiveEntityStore<Object> getDataStore(Context context) {
        if (dataStore == null) {
            DatabaseSource source = new DatabaseSource(context, ModelHolder.playlistsModel, "playlists", 5);
            Configuration configuration = source.getConfiguration();
            dataStore = ReactiveSupport.toReactiveStore(new EntityDataStore<>(configuration));
        }
        return dataStore;
    }
}
