package ua.calvatix.livechannels.model;

import android.content.Context;

import io.requery.meta.o;
import io.requery.sql.p;

import java.util.List;

/**
 * Each method opens its own store and closes it before returning.
 */
public class CustomPlaylistStore extends PlaylistsRepository {
    public static boolean playlistExists(Context context, int id) {
        p<Object> playlistsStore = createPlaylistsStore(context);
        boolean result = playlistsStore.a(CustomPlaylist.class).a(CustomPlaylistEntity.ID.a(id)).get().value() > 0;
        playlistsStore.close();
        return result;
    }


    /**
     * The playlist is returned after its store has been closed.
     */
    public static CustomPlaylist getCustomPlaylistById(Context context, int id) {
        p<Object> playlistsStore = createPlaylistsStore(context);
        CustomPlaylist result = playlistsStore.a(CustomPlaylist.class, new o[0]).a(CustomPlaylistEntity.ID.a(id)).get().u();
        playlistsStore.close();
        return result;
    }

    public static CustomPlaylist getCustomPlaylistByUrl(Context context, String url) {
        p<Object> playlistsStore = createPlaylistsStore(context);
        CustomPlaylist result = playlistsStore.a(CustomPlaylist.class, new o[0]).a(CustomPlaylistEntity.URL.a(url)).get().u();
        playlistsStore.close();
        return result;
    }

    /**
     * A negative id always creates a new playlist. A non-negative id is looked up first, and a new
     * playlist is created only if none is found. In both cases name and url are set before the
     * store call.
     */
    public static CustomPlaylist saveCustomPlaylist(Context context, int id, String name, String url) {
        p<Object> playlistsStore = createPlaylistsStore(context);
        CustomPlaylistEntity playlist = null;
        if (id >=0) {
            playlist = playlistsStore.a(CustomPlaylistEntity.class, id);
        }
        if (playlist == null) {
            playlist = new CustomPlaylistEntity();
            playlist.setUrl(url);
            playlist.setName(name);
            playlistsStore.a(playlist);
        } else {
            playlist.setName(name);
            playlist.setUrl(url);
            playlistsStore.b(playlist);
        }
        playlistsStore.close();
        return playlist;
    }
    /**
     * All playlists are returned, with no ordering applied.
     */
    public static List<CustomPlaylist> getCustomPlaylists(Context context) {
        p<Object> playlistsStore = createPlaylistsStore(context);
        List<CustomPlaylist> result = playlistsStore.a(CustomPlaylist.class, new o[0]).get().v();
        playlistsStore.close();
        return result;
    }

}
