/*
 * Runs a Leanback guided-step screen for UDP proxy settings: an on/off choice shown as two checked
 * sub-actions under one parent action, plus editable address and port fields. onCreateActions
 * seeds every action from the values ProxyUtils has stored. Edits and sub-action clicks are routed
 * by action id to the apply helpers. Each helper cleans the input, refreshes the matching action
 * through findActionById and notifyActionChanged, and saves the result through ProxyUtils. The ids
 * 20, 21, 22, 31 and 32 link the creation code to the handlers, so a change to an id must be made
 * in both places.
 */
package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.utils.ProxyUtils;

public class UdpProxyFragment extends BaseSetupFragment {

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.udp_proxy_title);
        String description = getString(R.string.udp_proxy_desc);

        Drawable icon = getActivity().getDrawable(R.drawable.ic_live_tv);
        return new GuidanceStylist.Guidance(title,
                description, getString(R.string.app_name), icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The stored flag sets which of the two sub-actions starts checked, so exactly one of 21
        // and 22 is checked. It also sets the parent's description.
        boolean udpEnabled = ProxyUtils.isUdpProxyEnabled(getActivity());

        List<GuidedAction> checkedActions = new ArrayList<>();
        addCheckedAction(getActivity(), checkedActions,
                21L, getString(R.string.udp_proxy_title_enabled_yes), null,
                udpEnabled);
        addCheckedAction(getActivity(), checkedActions,
                22L, getString(R.string.udp_proxy_title_enabled_no), null,
                !udpEnabled);


        // Parent id 20 shows the current choice as its description, and applyUdpProxyEnabled looks
        // it up by this id to rewrite that text.
        addActionWithSubActions(getActivity(), actions,
                20L, getString(R.string.udp_proxy_title_enabled),
                getString(udpEnabled ? R.string.udp_proxy_title_enabled_yes : R.string.udp_proxy_title_enabled_no),
                checkedActions);

        String udpProxyIp = ProxyUtils.getUdpProxyAddress(getActivity());
        String udpProxyPort = ProxyUtils.getUdpProxyPort(getActivity());

        // With no stored address, the description shows the hint text and the edit text starts
        // empty. Otherwise both show the stored address, which is the same rule applyIpAddress
        // applies after an edit.
        if (!TextUtils.isEmpty(udpProxyIp))
            addEditableAction(getActivity(), actions,
                    31L, getString(R.string.udp_proxy_ip_title),
                    udpProxyIp, udpProxyIp, InputType.TYPE_CLASS_TEXT);
        else
            addEditableAction(getActivity(), actions,
                    31L, getString(R.string.udp_proxy_ip_title),
                    getString(R.string.udp_proxy_ip_title_desc), "", InputType.TYPE_CLASS_TEXT);

        // The port field follows the same hint-or-value rule. The number input type only picks the
        // keyboard, and applyPort still checks the text itself.
        if (!TextUtils.isEmpty(udpProxyPort))
            addEditableAction(getActivity(), actions,
                    32L, getString(R.string.udp_proxy_port_title),
                    udpProxyPort, udpProxyPort, InputType.TYPE_CLASS_NUMBER);
        else
            addEditableAction(getActivity(), actions,
                    32L, getString(R.string.udp_proxy_port_title),
                    getString(R.string.udp_proxy_port_title_desc), "", InputType.TYPE_CLASS_NUMBER);

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Id 1 sets a cancelled result and closes the activity. Any other id only logs a warning,
        // and that includes the ids added in onCreateActions.
        if (action.getId() == 1) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else {
            Timber.w("Action is not defined");
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // The typed text is read from the edit description. Ids 31 and 32 go to their validators,
        // and every id is then passed on to the base class, whose return value is used unchanged.
        if (action.getId() == 31)
            applyIpAddress(action.getEditDescription().toString());
        else if (action.getId() == 32)
            applyPort(action.getEditDescription().toString());
        return super.onGuidedActionEditedAndProceed(action);
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Only sub-action ids 21 and 22 change the stored flag. Other ids pass straight through to
        // the base class.
        if (action.getId() == 21) {
            applyUdpProxyEnabled(true);
        } else if (action.getId() == 22) {
            applyUdpProxyEnabled(false);
        }
        return super.onSubGuidedActionClicked(action);
    }

    private void applyIpAddress(String value) {
        String server = (value != null) ? value.trim() : "";
        // Empty text is accepted and clears the setting. Non-empty text that fails
        // Patterns.IP_ADDRESS, such as "proxy.local", shows a toast and is replaced by empty text,
        // so the stored address is cleared rather than kept.
        if (!TextUtils.isEmpty(server) && !Patterns.IP_ADDRESS.matcher(server).matches()) {
            Toast.makeText(getActivity(), R.string.settings_message_wrong_format, Toast.LENGTH_SHORT).show();
            server = "";
        }

        // If the action is not found, the screen is left as it is but the value is still saved
        // below.
        GuidedAction action = findActionById(31L);
        if (action != null) {
            action.setEditDescription(server);
            action.setDescription(TextUtils.isEmpty(server) ? getString(R.string.udp_proxy_ip_title_desc) : server);
            notifyActionChanged(findActionPositionById(31L));
        }
        // The saved value is the cleaned one, so wrong input ends up stored as an empty address.
        ProxyUtils.saveUdpProxyAddress(getActivity(), server);
    }

    private void applyPort(String value) {
        String port = (value != null) ? value.trim() : "";
        // Only the characters are checked: "8080" is kept, while "80a" shows a toast and is
        // cleared to empty before saving.
        if (!TextUtils.isEmpty(port) && !TextUtils.isDigitsOnly(port)) {
            Toast.makeText(getActivity(), R.string.settings_message_wrong_format, Toast.LENGTH_SHORT).show();
            port = "";
        }

        GuidedAction action = findActionById(32L);
        if (action != null) {
            action.setEditDescription(port);
            action.setDescription(TextUtils.isEmpty(port) ? getString(R.string.udp_proxy_port_title_desc) : port);
            notifyActionChanged(findActionPositionById(32L));
        }
        ProxyUtils.saveUdpProxyPort(getActivity(), port);
    }

    private void applyUdpProxyEnabled(boolean enabled) {
        // Only the parent's description text is refreshed here, and the flag is saved whether or
        // not the action was found.
        GuidedAction action = findActionById(20L);
        if (action != null) {
            action.setDescription(getString(enabled ? R.string.udp_proxy_title_enabled_yes : R.string.udp_proxy_title_enabled_no));
            notifyActionChanged(findActionPositionById(20L));
        }
        ProxyUtils.saveUdpProxyEnabled(getActivity(), enabled);
    }
}
