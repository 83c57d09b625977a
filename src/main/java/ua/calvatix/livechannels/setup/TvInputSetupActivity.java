/*
 * Chooses the first setup step and installs it as the root guided step. On devices whose
 * manufacturer is "inext", the welcome step is shown when no playlist is selected. Otherwise the
 * "subaction" extra values 1002 to 1005 select a specific step, and any other value falls back to
 * SetupFragment. Every other device gets only the about step.
 */
package ua.calvatix.livechannels.setup;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import ua.calvatix.livechannels.utils.PlaylistUtils;

public class TvInputSetupActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseSetupFragment fragment = null;
        // equalsIgnoreCase also matches other casings, such as "INEXT".
        if ("inext".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (TextUtils.isEmpty(PlaylistUtils.getSelectedPlaylistUri(this))) {
                fragment = new WelcomeFragment();
            } else {
                if (getIntent() != null) {
                    // A missing extra reads as 0, which skips the switch and ends at
                    // SetupFragment.
                    int subAction = getIntent().getIntExtra("subaction", 0);
                    if (subAction > 0) {
                        switch (subAction) {
                            case 1002:
                                fragment = new ChannelSettingsFragment();
                                break;
                            case 1003:
                                fragment = new EpgSyncFragment();
                                break;
                            case 1004:
                                fragment = new UdpProxyFragment();
                                break;
                            case 1005:
                                fragment = new AboutSetupFragment();
                                break;
                        }
                    }
                }
            }

            if (fragment == null) {
                fragment = new SetupFragment();
            }
        } else {
            fragment = new AboutSetupFragment();
        }

        // All intent extras become the root step's arguments, which later steps copy when they
        // open.
        fragment.setArguments(getIntent().getExtras());
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
    }
}
