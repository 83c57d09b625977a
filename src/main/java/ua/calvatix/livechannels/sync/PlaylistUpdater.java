/*
 * Downloads the selected playlist into the cached playlist file. When the file's hash differs from
 * the last synced one, or either flag bypasses that check, it parses the file and syncs channels
 * through PlaylistSync. The flags must be set before updatePlaylist runs. forceReload also lets an
 * empty channel list reach syncChannels, which then removes every stored channel.
 */
package ua.calvatix.livechannels.sync;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import timber.log.Timber;

import ua.calvatix.livechannels.m3u.Playlist;
import ua.calvatix.livechannels.model.ChannelData;
import ua.calvatix.livechannels.utils.PlaylistUtils;

public class PlaylistUpdater {

    private final Uri playlistUri;
    private final Context context;
    private final File playlistFile;
    private boolean forceReload = false;
    private boolean skipHashCheck = false;

    public PlaylistUpdater(Context context, Uri playlistUri) {
        this.playlistUri = playlistUri;
        this.context = context;
        this.playlistFile = PlaylistUtils.getCachedPlaylistFile(context);
    }

    /**
     * Returns the count from syncChannels, or 0 when the download fails, the hash matches, or
     * there are no channels and no forced reload. The hash is saved only after a sync that
     * returned more than 0, so after a failed or empty sync the next run parses the file again
     * instead of skipping it as unchanged.
     */
    public int updatePlaylist() {
        int updated = 0;
        if (downloadPlaylist(playlistFile)) {
            String hash = PlaylistUtils.getFileHash(playlistFile);
            Timber.d("Playlist file hash %s", hash);
            boolean hashEquals = false;
            if (!forceReload && !skipHashCheck) {
                String last = PlaylistUtils.getLastFileSyncedHash(context);
                // A missing stored hash never counts as a match, and the comparison ignores case.
                if (!TextUtils.isEmpty(last) && last.equalsIgnoreCase(hash)) {
                    Timber.d("playlist not changed, skip parsing");
                    hashEquals = true;
                }
            }

            if (!hashEquals) {
                Timber.d("playlist updated");
                Playlist playlist = PlaylistSync.parsePlaylist(context, playlistFile);
                List<ChannelData> channels = PlaylistSync.loadChannels(context, playlist);
                if (forceReload || (channels != null && channels.size() > 0)) {
                    updated = PlaylistSync.syncChannels(context, channels);
                    if (updated > 0 && !TextUtils.isEmpty(hash)) {
                        PlaylistUtils.saveLastFileSyncedHash(context, hash);
                    }
                }
            }
        } else {
            Timber.d("failed to update playlist");
        }
        return updated;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public void setSkipHashCheck(boolean skipHashCheck) {
        this.skipHashCheck = skipHashCheck;
    }

    public boolean downloadPlaylist(File playlistFile) {
        return PlaylistUtils.downloadPlaylist(context, playlistUri, playlistFile);
    }
}
