/*
 * Builds the root settings menu with four entries in this order: channel list, EPG settings, UDP
 * proxy and about. A click reaches onGuidedActionClicked(), which casts the id to int and calls
 * one of the open methods. Each open method pushes its child step through
 * GuidedStepSupportFragment.add() on the parent fragment manager, so the child stacks over this
 * menu.
 */
package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import timber.log.Timber;
import ua.calvatix.iptv_beta.R;

/**
 * Top-level settings menu. onGuidedActionClicked() maps each id to a child screen, which is built with a new Bundle
 * copied from getArguments().
 */
public class SetupFragment extends BaseSetupFragment {
    /**
     * onGuidedActionClicked() switches on these ids after an int cast, so they must stay distinct.
     */
    private static final int ACTION_CANCEL = 1;
    /**
     * The values are not in display order, because onCreateActions() fixes the order and only
     * distinct ids matter here.
     */
    private static final int ACTION_ABOUT = 3;
    private static final int ACTION_CHANNELS_LIST = 22;
    private static final int ACTION_EPG_SETTINGS = 33;
    private static final int ACTION_UDP_PROXY = 6;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.settings_title);
        Drawable icon = getActivity().getDrawable(R.drawable.ic_live_tv);
        // The description is empty here, while ChannelSettingsFragment shows the settings title in
        // that place.
        return new GuidanceStylist.Guidance(title, "", getString(R.string.app_name), icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // The first two entries set hasNext(true), which marks them as leading to another step.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CHANNELS_LIST)
                .title(getString(R.string.setup_channels_list_title))
                .description(getString(R.string.setup_channels_list_desc))
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_EPG_SETTINGS)
                .title(getString(R.string.epg_settings_caption))
                .description(getString(R.string.epg_settings_caption_desc))
                .hasNext(true)
                .build());

        // UDP proxy and about go through addAction() rather than the builder, so they do not set
        // hasNext.
        addAction(getActivity(), actions, ACTION_UDP_PROXY,
                getString(R.string.udp_proxy_title),
                getString(R.string.udp_proxy_desc));

        // About passes null as its description.
        addAction(getActivity(), actions, ACTION_ABOUT,
                getString(R.string.setup_about), null);
    }

    private void openChannelSettings() {
        ChannelSettingsFragment fragment = new ChannelSettingsFragment();
        // Each child gets its own copy of the arguments, so changes it makes to its bundle do not
        // reach this menu's bundle.
        fragment.setArguments(new Bundle(getArguments()));
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }

    private void openEpgSettings() {
        EpgSyncFragment fragment = new EpgSyncFragment();
        fragment.setArguments(new Bundle(getArguments()));
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }

    private void openAbout() {
        AboutSetupFragment fragment = new AboutSetupFragment();
        fragment.setArguments(new Bundle(getArguments()));
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }

    private void openUdpProxy() {
        UdpProxyFragment fragment = new UdpProxyFragment();
        fragment.setArguments(new Bundle(getArguments()));
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        // The builder stores ids as longs, and the cast loses nothing for these small values.
        int id = (int) action.getId();

        switch (id) {
            case ACTION_CANCEL:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            case ACTION_CHANNELS_LIST:
                openChannelSettings();
                break;
            case ACTION_ABOUT:
                openAbout();
                break;
            case ACTION_EPG_SETTINGS:
                openEpgSettings();
                break;
            case ACTION_UDP_PROXY:
                openUdpProxy();
                break;
            default:
                // Any other id is only logged, and nothing opens.
                Timber.w("Action is not defined");
        }
    }
}
