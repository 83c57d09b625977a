package ua.calvatix.livechannels.setup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.calvatix.iptv_beta.R;

/**
 * First step when no playlist is selected. Its single action leads to ChannelSettingsFragment.
 */
public class WelcomeFragment extends BaseSetupFragment {

    @Override
    public void a(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(h())
                .c(b(R.string.setup_begin_title))
                .a(b(R.string.setup_begin_desc))
                .e(true)
                .c(false)
                .b());
    }

    /**
     * The action is not checked, because this step builds only one action and any click moves on.
     */
    @Override
    public void d(GuidedAction action) {
        // proceed to the next step
        ChannelSettingsFragment nextFragment = new ChannelSettingsFragment();
        nextFragment.m(m());
        GuidedStepSupportFragment.a(y(), nextFragment);
    }

    @Override
    public GuidanceStylist.Guidance n(Bundle savedInstanceState) {
        Drawable image = h().getDrawable(R.drawable.ic_live_tv);
        return new GuidanceStylist.Guidance(b(R.string.setup_intro_title),
                b(R.string.setup_intro_description),
                b(R.string.app_name),
                image);
    }
}
