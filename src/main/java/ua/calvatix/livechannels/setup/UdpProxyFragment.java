package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.leanback.widget.r;
import androidx.leanback.widget.s;

import java.util.ArrayList;
import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.utils.ProxyUtils;

public class UdpProxyFragment extends BaseSetupFragment {

    @Override
    public r.a n(Bundle savedInstanceState) {
        String title = b(R.string.udp_proxy_title);
        String breadcrumb = b(R.string.udp_proxy_desc);

        Drawable icon = h().getDrawable(R.drawable.ic_live_tv);
        return new r.a(title,
                breadcrumb, b(R.string.app_name), icon);
    }

    @Override
    public void a(List<s> actions, Bundle savedInstanceState) {
        boolean udpEnabled = ProxyUtils.isUdpProxyEnabled(h());

        List<s> checkedActions = new ArrayList<>();
        addCheckedAction(h(), checkedActions,
                21L, b(R.string.udp_proxy_title_enabled_yes), null,
                udpEnabled);
        addCheckedAction(h(), checkedActions,
                22L, b(R.string.udp_proxy_title_enabled_no), null,
                !udpEnabled);


        addActionWithSubActions(h(), actions,
                20L, b(R.string.udp_proxy_title_enabled),
                b(udpEnabled ? R.string.udp_proxy_title_enabled_yes : R.string.udp_proxy_title_enabled_no),
                checkedActions);

        String udp_proxy_ip = ProxyUtils.getUdpProxyIp(h());
        String udp_proxy_port = ProxyUtils.getUdpProxyPort(h());

        // With no stored value, the row shows the description text and editing starts from an
        // empty string.
        if (!TextUtils.isEmpty(udp_proxy_ip))
            addEditableAction(h(), actions,
                    31L, b(R.string.udp_proxy_ip_title),
                    udp_proxy_ip, udp_proxy_ip, 1);
        else
            addEditableAction(h(), actions,
                    31L, b(R.string.udp_proxy_ip_title),
                    b(R.string.udp_proxy_ip_title_desc), "", 1);

        if (!TextUtils.isEmpty(udp_proxy_port))
            addEditableAction(h(), actions,
                    32L, b(R.string.udp_proxy_port_title),
                    udp_proxy_port, udp_proxy_port, 2);
        else
            addEditableAction(h(), actions,
                    32L, b(R.string.udp_proxy_port_title),
                    b(R.string.udp_proxy_port_title_desc), "", 2);

    }

    @Override
    public void d(s action) {
        if ((int) action.b() == 1) {
            h().setResult(Activity.RESULT_CANCELED);
            h().finish();
        } else {
            h.a.a.c("Action is not defined");
        }
    }

    @Override
    public long g(s action) {
        // Edits are told apart by id: 31 goes to the IP and 32 to the port. Any other id is only
        // passed on.
        if ((int) action.b() == 31)
            applyIpAddress(action.j().toString());
        else if ((int) action.b() == 32)
            applyPort(action.j().toString());
        return super.g(action);
    }

    @Override
    public boolean h(s action) {
        // Picking a sub-action stores the flag: 21 means enabled and 22 means disabled.
        if (action.b() == 21) {
            applyUdpProxyEnabled(true);
        } else if (action.b() == 22) {
            applyUdpProxyEnabled(false);
        }
        return super.h(action);
    }

    private void applyIpAddress(String value) {
        String server = (value != null) ? value.trim() : "";
        if (!TextUtils.isEmpty(server) && !Patterns.IP_ADDRESS.matcher(server).matches()) {
            Toast.makeText(h(), R.string.settings_message_wrong_format, Toast.LENGTH_SHORT).show();
            server = "";
        }

        s action = a(31L);
        // The row label and the stored preference are updated separately, and the preference is
        // written even when the row is not found.
        if (action != null) {
            action.d(server);
            action.c(TextUtils.isEmpty(server) ? b(R.string.udp_proxy_ip_title_desc) : server);
            f(b(31L));
        }
        ProxyUtils.setUdpProxyIp(h(), server);
    }

    private void applyPort(String value) {
        String server = (value != null) ? value.trim() : "";
        // Only digits are accepted, so "80a" shows the message and is stored empty. An empty entry
        // stays empty with no message.
        if (!TextUtils.isEmpty(server) && !TextUtils.isDigitsOnly(server)) {
            Toast.makeText(h(), R.string.settings_message_wrong_format, Toast.LENGTH_SHORT).show();
            server = "";
        }

        s action = a(32L);
        if (action != null) {
            action.d(server);
            action.c(TextUtils.isEmpty(server) ? b(R.string.udp_proxy_port_title_desc) : server);
            f(b(32L));
        }
        ProxyUtils.setUdpProxyPort(h(), server);
    }

    private void applyUdpProxyEnabled(boolean enabled) {
        s action = a(20L);
        if (action != null) {
            action.c(b(enabled ? R.string.udp_proxy_title_enabled_yes : R.string.udp_proxy_title_enabled_no));
            f(b(20L));
        }
        ProxyUtils.setUdpProxyEnabled(h(), enabled);
    }
}
