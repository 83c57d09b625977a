package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.r;
import androidx.leanback.widget.s;

import java.util.List;

import ua.calvatix.iptv_beta.R;

/**
 * Top-level settings menu. d() maps each id to a child screen, which is built with a new Bundle
 * copied from m().
 */
public class SetupFragment extends BaseSetupFragment {
    /**
     * d() switches on these ids after an int cast, so they must stay distinct.
     */
    private static final int ACTION_CANCEL = 1;
    private static final int ACTION_ABOUT = 3;
    private static final int ACTION_CHANNELS_LIST = 22;
    private static final int ACTION_EPG_CHANNELS_LIST = 33;
    private static final int ACTION_UDP_PROXY = 6;

    @Override
    public r.a n(Bundle savedInstanceState) {
        String title = b(R.string.settings_title);
        Drawable icon = h().getDrawable(R.drawable.ic_live_tv);
        // The breadcrumb is empty here, while ChannelSettingsFragment shows the settings title in
        // that place.
        return new r.a(title, "", b(R.string.app_name), icon);
    }

    @Override
    public void a(List<s> actions, Bundle savedInstanceState) {

        actions.add(new s.a(h())
                .a((long) ACTION_CHANNELS_LIST)
                .c(b(R.string.setup_channels_list_title))
                .a(b(R.string.setup_channels_list_desc))
                .e(true)
                .b());

        actions.add(new s.a(h())
                .a((long) ACTION_EPG_CHANNELS_LIST)
                .c(b(R.string.epg_settings_caption))
                .a(b(R.string.epg_settings_caption_desc))
                .e(true)
                .b());

        addAction(h(), actions, ACTION_UDP_PROXY,
                b(R.string.udp_proxy_title),
                b(R.string.udp_proxy_desc));

        // About has no description line, so null is passed for it.
        addAction(h(), actions, ACTION_ABOUT,
                b(R.string.setup_about), null);
    }

    private void openChannelSettings() {
        ChannelSettingsFragment fragment = new ChannelSettingsFragment();
        fragment.m(new Bundle(m()));
        androidx.leanback.app.e_2.a(y(), fragment);
    }

    private void openEpgSettings() {
        EpgSyncFragment fragment = new EpgSyncFragment();
        fragment.m(new Bundle(m()));
        androidx.leanback.app.e_2.a(y(), fragment);
    }

    private void openAbout() {
        AboutSetupFragment fragment = new AboutSetupFragment();
        fragment.m(new Bundle(m()));
        androidx.leanback.app.e_2.a(y(), fragment);
    }

    private void openUdpProxy() {
        UdpProxyFragment fragment = new UdpProxyFragment();
        fragment.m(new Bundle(m()));
        androidx.leanback.app.e_2.a(y(), fragment);
    }

    @Override
    public void d(final s action) {
        int id = (int) action.b();

        switch (id) {
            case ACTION_CANCEL:
                h().setResult(Activity.RESULT_CANCELED);
                h().finish();
                break;
            case ACTION_CHANNELS_LIST:
                openChannelSettings();
                break;
            case ACTION_ABOUT:
                openAbout();
                break;
            case ACTION_EPG_CHANNELS_LIST:
                openEpgSettings();
                break;
            case ACTION_UDP_PROXY:
                openUdpProxy();
                break;
            default:
                h.a.a.c("Action is not defined");
        }
    }
}
