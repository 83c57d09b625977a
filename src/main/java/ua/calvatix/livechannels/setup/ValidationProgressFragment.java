package ua.calvatix.livechannels.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.r;
import androidx.leanback.widget.s;
import androidx.leanback.widget.x;

import io.reactivex.t;
import io.reactivex.v;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.m3u.Playlist;
import ua.calvatix.livechannels.model.CustomPlaylistStore;
import ua.calvatix.livechannels.sync.PlaylistSync;
import ua.calvatix.livechannels.utils.FileUtils;
import ua.calvatix.livechannels.utils.PlaylistUtils;

public class ValidationProgressFragment extends BaseSetupFragment {
    /**
     * Set once found channels are shown and the next step is opened. On a later resume, validation
     * is not run again.
     */
    private boolean resultsShown = false;
    private io.reactivex.disposables.a subscriptions = new io.reactivex.disposables.a();

    @Override
    public r.a n(Bundle savedInstanceState) {
        Drawable icon = h().getDrawable(R.drawable.ic_live_tv);
        return new r.a(b(R.string.setup_channels_list_testing),
                m().getString("PLAYLIST_URL_ARG"), b(R.string.app_name), icon);
    }

    @Override
    public void a(List<s> actions, Bundle savedInstanceState) {
        actions.add(new s.a(h())
                .c(b(R.string.syncing_progress_title))
                .f(true)
                .b());
    }

    @Override
    public int z0() {
        return R.style.Theme_Wizard_Setup_NoSelector;
    }

    @Override
    public x v0() {
        return new x(){
            @Override
            public int j() {
                return R.layout.setup_progress;
            }
        };
    }

    @Override
    public void X() {
        subscriptions.a();
        super.X();
    }

    @Override
    public void Z() {
        super.Z();

        subscriptions.a();
        if (resultsShown) {
            // -5 matches none of the message cases, so this only navigates back without a toast.
            onValidationFinished(-5);
            return;
        }

        // Without a URL argument nothing is validated, and the screen stays on the progress row.
        if (m().containsKey("PLAYLIST_URL_ARG")) {
            subscriptions.c(
                    validatePlaylist(h().getApplicationContext(), m().getString("PLAYLIST_URL_ARG"))
                            .b(io.reactivex.b0.a.b())
                            .a(io.reactivex.w.b.a.a())
                            .a(new io.reactivex.x.f_2<Integer>() {
                                @Override
                                public void a(Integer count) throws Exception {

                                    // Only a positive count goes forward. 0, -1 and -4 are
                                    // reported and lead back.
                                    if (count > 0) {
                                        showFoundChannels(count);
                                    } else {
                                        onValidationFinished(count);
                                    }
                                }
                            }));
        }
    }

    private void showFoundChannels(int count) {
        resultsShown = true;
        if (m().containsKey("PLAYLIST_URL_ARG")) {
            Toast.makeText(h(), a(
                    R.string.setup_info_channels_found,
                    Integer.toString(count)), Toast.LENGTH_SHORT).show();

            // An edited playlist is saved here, so it is saved only after validation found at
            // least one channel. The id defaults to -1 when the argument is absent.
            if (m().getBoolean("PLAYLIST_EDITED", false)) {
                int customPlaylistId = m().getInt("PLAYLIST_ID_ARG", -1);
                CustomPlaylistStore.saveCustomPlaylist(h().getApplication(), customPlaylistId,
                        m().getString("PLAYLIST_TITLE_ARG"), m().getString("PLAYLIST_URL_ARG"));

                Toast.makeText(h(), R.string.playlist_saved, Toast.LENGTH_SHORT).show();
            }

            BaseSetupFragment nextFragment;
            // With PLAYLIST_MAKE_ACTIVE, the confirmation screen is skipped and a sync that
            // flushes channels starts at once.
            if (m().getBoolean("PLAYLIST_MAKE_ACTIVE", false)){
                PlaylistUtils.setActivePlaylistTitle(h(), m().getString("PLAYLIST_TITLE_ARG"));
                PlaylistUtils.setActivePlaylistUrl(h(), m().getString("PLAYLIST_URL_ARG"));

                nextFragment = new SyncProgressFragment();
                Bundle bundle = new Bundle(m());
                bundle.putBoolean("sync_flush_channels", true);
                nextFragment.m(bundle);
            } else {
                nextFragment = new ValidationCompletedFragment();
                Bundle bundle = new Bundle(m());
                bundle.putString("PLAYLIST_TITLE_ARG", m().getString("PLAYLIST_TITLE_ARG"));
                bundle.putString("PLAYLIST_URL_ARG", m().getString("PLAYLIST_URL_ARG"));
                bundle.putBoolean("sync_flush_channels", true);
                bundle.putBoolean("PLAYLIST_EDITED", m().getBoolean("PLAYLIST_EDITED", false));
                nextFragment.m(bundle);
            }
            androidx.leanback.app.e_2.a(y(), nextFragment);

        }
    }

    private void onValidationFinished(int result) {
        if (-1 == result) {
            Toast.makeText(h(),
                    R.string.setup_channels_validation_error,
                    Toast.LENGTH_LONG).show();
        } else if (-4 == result) {
            Toast.makeText(h(),
                    R.string.setup_channels_validation_notfound,
                    Toast.LENGTH_LONG).show();
        } else if (result == 0) {
            Toast.makeText(h(),
                    R.string.setup_channels_validation_empty,
                    Toast.LENGTH_LONG).show();
        }
        // The way back goes to the edit screen for an edited playlist. Otherwise it goes to the
        // providers list for an ISP playlist, and otherwise to the custom playlists list.
        a(m().getBoolean("PLAYLIST_EDITED", false)
                ? PlaylistEditFragment.class
                : m().getBoolean("PLAYLIST_ISP", false)
                ? ProvidersFragment.class
                : CustomPlaylistsFragment.class, 0);
    }

    // Emits the channel count, -1 on error, -4 if the playlist could not be downloaded
    private static t<Integer> validatePlaylist(final Context context, String playlistUrl) {
        try {
            // Every validation uses the same file name in the playlists cache directory.
            final File playlistFile = new File(
                    FileUtils.getCacheFile(context, "playlists"), "validate.m3u");

            final Uri playlistUri = Uri.parse(playlistUrl);

            return t.a(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try {
                        // A download exception is logged and counted as a failed download, so it
                        // ends as -4 rather than -1.
                        return PlaylistUtils.downloadPlaylist(context, playlistUri, playlistFile);
                    } catch (Exception ex) {
                        h.a.a.a(ex);
                    }
                    return false;
                }
            }).a(new io.reactivex.x.n<Boolean, v<Integer>>() {
                @Override
                public v<Integer> a(final Boolean result) throws Exception {
                    if (!result)
                        return t.b(-4);

                    return t.a(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            try {
                                Playlist playlist = PlaylistSync.parsePlaylist(context, playlistFile);
                                // A parser result of null, or one without a channel list, counts
                                // as 0 channels and is reported as an empty playlist.
                                if (playlist != null && playlist.getChannels() != null)
                                    return playlist.getChannels().size();
                            } catch (Exception ex) {
                                h.a.a.a(ex);
                                return -1;
                            }
                            return 0;
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // An exception while preparing the file or URI gives -1 without any download being
            // attempted.
            h.a.a.a(ex);
        }

        return t.b(-1);
    }
}
