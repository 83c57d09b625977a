/*
 * First step of a fresh setup, shown when no playlist is selected. It offers one action, and
 * clicking it pushes ChannelSettingsFragment with the same arguments.
 */
package ua.calvatix.livechannels.setup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.calvatix.iptv_beta.R;

public class WelcomeFragment extends BaseSetupFragment {

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The only action has no explicit id, so onGuidedActionClicked does not check ids.
        // hasNext(true) shows leanback's next-step indicator.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.setup_begin_title))
                .description(getString(R.string.setup_begin_desc))
                .hasNext(true)
                .editable(false)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // proceed to the next step
        ChannelSettingsFragment nextFragment = new ChannelSettingsFragment();
        // The same Bundle is handed on rather than a copy, so both fragments share one arguments
        // object.
        nextFragment.setArguments(getArguments());
        // add pushes the new step onto the back stack, so Back returns to this step.
        GuidedStepSupportFragment.add(getParentFragmentManager(), nextFragment);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Drawable image = getActivity().getDrawable(R.drawable.ic_live_tv);
        return new GuidanceStylist.Guidance(getString(R.string.setup_intro_title),
                getString(R.string.setup_intro_description),
                getString(R.string.app_name),
                image);
    }
}
