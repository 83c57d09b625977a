/*
 * Runs the guided step shown after a playlist has passed validation, using the playlist URL from
 * the arguments as its description. Making the playlist active stores its title and URI as the
 * selected playlist and pushes SyncProgressFragment with the flush flag set. Continuing pops back
 * to CustomPlaylistsFragment when PLAYLIST_EDITED is true and to ChannelSettingsFragment
 * otherwise. Every value it uses comes from the arguments bundle: PLAYLIST_URL_ARG,
 * PLAYLIST_TITLE_ARG and PLAYLIST_EDITED.
 */
package ua.calvatix.livechannels.setup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.utils.PlaylistUtils;

public class ValidationCompletedFragment extends BaseSetupFragment {
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Drawable icon = getActivity().getDrawable(R.drawable.ic_live_tv);
        return new GuidanceStylist.Guidance(getString(R.string.validation_completed_title),
                getArguments().getString("PLAYLIST_URL_ARG"), getString(R.string.app_name), icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Id 3 makes the playlist active. Id 2, and any other id, falls to the else branch in onGuidedActionClicked.
        addAction(getActivity(), actions, 3, getString(R.string.setup_channels_list_make_active), getString(R.string.setup_channels_list_make_active_desc));
        addAction(getActivity(), actions, 2, getString(R.string.lb_guidedaction_continue_title), "");
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The title and URI are saved before the sync step is pushed, so that step already sees
        // this playlist as the selected one.
        if (action.getId() == 3) {
            /// Become active
            PlaylistUtils.saveSelectedPlaylistTitle(getActivity(), getArguments().getString("PLAYLIST_TITLE_ARG"));
            PlaylistUtils.saveSelectedPlaylistUri(getActivity(), getArguments().getString("PLAYLIST_URL_ARG"));

            SyncProgressFragment syncFragment = new SyncProgressFragment();
            // The arguments are copied so the sync step gets the title, URL and other keys plus
            // the flush flag, and this fragment's own bundle is left unchanged.
            Bundle bundle = new Bundle(getArguments());
            bundle.putBoolean(SyncProgressFragment.KEY_FLUSH_CHANNELS, true);
            syncFragment.setArguments(bundle);

            GuidedStepSupportFragment.add(getParentFragmentManager(), syncFragment);

        } else {
            /// Open playlists
            popBackStackToGuidedStepSupportFragment(getArguments().getBoolean("PLAYLIST_EDITED", false)
                    ? CustomPlaylistsFragment.class
                    : ChannelSettingsFragment.class, 0);
        }
    }
}
