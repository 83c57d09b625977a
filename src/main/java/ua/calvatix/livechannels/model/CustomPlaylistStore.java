/*
 * Static CRUD helpers for user-added playlists, each stored as a CustomPlaylist row with a name
 * and URL. Every method opens its own EntityDataStore, runs one query or write, closes the store
 * and returns a plain value or entity.
 */
package ua.calvatix.livechannels.model;

import android.content.Context;

import io.requery.sql.EntityDataStore;

import java.util.List;

public class CustomPlaylistStore extends PlaylistsRepository {
    public static boolean deleteCustomPlaylist(Context context, int id) {
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        // Returns true if a row with this id existed and was deleted.
        boolean result = playlistsStore.delete(CustomPlaylist.class).where(CustomPlaylistEntity.ID.eq(id)).get().value() > 0;
        playlistsStore.close();
        return result;
    }


    public static CustomPlaylist getCustomPlaylistById(Context context, int id) {
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        // Returns null when no playlist has this id; getCustomPlaylistByUrl below does the same
        // for the URL.
        CustomPlaylist result = playlistsStore.select(CustomPlaylist.class).where(CustomPlaylistEntity.ID.eq(id)).get().firstOrNull();
        playlistsStore.close();
        return result;
    }

    public static CustomPlaylist getCustomPlaylistByUrl(Context context, String url) {
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        CustomPlaylist result = playlistsStore.select(CustomPlaylist.class).where(CustomPlaylistEntity.URL.eq(url)).get().firstOrNull();
        playlistsStore.close();
        return result;
    }

    /**
     * A negative id always inserts a new playlist. A non-negative id updates the matching row, or
     * inserts a new one if no row matches. The given id is never set on a new entity. The returned
     * entity is the inserted or updated instance.
     */
    public static CustomPlaylist saveCustomPlaylist(Context context, int id, String name, String url) {
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        CustomPlaylistEntity playlist = null;
        if (id >=0) {
            playlist = playlistsStore.findByKey(CustomPlaylistEntity.class, id);
        }
        if (playlist == null) {
            playlist = new CustomPlaylistEntity();
            playlist.setUrl(url);
            playlist.setName(name);
            playlistsStore.insert(playlist);
        } else {
            playlist.setName(name);
            playlist.setUrl(url);
            playlistsStore.update(playlist);
        }
        playlistsStore.close();
        return playlist;
    }
    public static List<CustomPlaylist> getCustomPlaylists(Context context) {
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        List<CustomPlaylist> result = playlistsStore.select(CustomPlaylist.class).get().toList();
        playlistsStore.close();
        return result;
    }

}
