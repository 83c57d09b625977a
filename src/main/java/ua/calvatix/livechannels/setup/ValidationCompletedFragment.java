package ua.calvatix.livechannels.setup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.r;
import androidx.leanback.widget.s;

import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.utils.PlaylistUtils;

public class ValidationCompletedFragment extends BaseSetupFragment {
    @Override
    public r.a n(Bundle savedInstanceState) {
        Drawable icon = h().getDrawable(R.drawable.ic_live_tv);
        return new r.a(b(R.string.validation_completed_title),
                m().getString("PLAYLIST_URL_ARG"), b(R.string.app_name), icon);
    }

    @Override
    public void a(List<s> actions, Bundle savedInstanceState) {
        // Id 3 makes the playlist active. Id 2, and any other id, falls to the else branch in d.
        addAction(h(), actions, 3, b(R.string.setup_channels_list_make_active), b(R.string.setup_channels_list_make_active_desc));
        addAction(h(), actions, 2, b(R.string.lb_guidedaction_continue_title), "");
    }

    @Override
    public void d(s action) {
        if (action.b() == 3) {
            /// Become active
            PlaylistUtils.setActivePlaylistTitle(h(), m().getString("PLAYLIST_TITLE_ARG"));
            PlaylistUtils.setActivePlaylistUrl(h(), m().getString("PLAYLIST_URL_ARG"));

            SyncProgressFragment syncFragment = new SyncProgressFragment();
            // Copying the arguments carries every playlist key on to the sync step, with
            // sync_flush_channels added.
            Bundle bundle = new Bundle(m());
            bundle.putBoolean("sync_flush_channels", true);
            syncFragment.m(bundle);

            androidx.leanback.app.e_2.a(y(), syncFragment);

        } else {
            /// Open playlists
            a(m().getBoolean("PLAYLIST_EDITED", false)
                    ? CustomPlaylistsFragment.class
                    : ChannelSettingsFragment.class, 0);
        }
    }
}
