/*
 * Shows an about step with a single action whose id is 0, and a guidance panel that describes the
 * app. Clicks are dispatched by action id: 0 leaves the step as it is, 1 sets a canceled result
 * and closes the hosting activity, and any other id is logged as a warning.
 */
package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import timber.log.Timber;
import ua.calvatix.iptv_beta.R;

public class AboutSetupFragment extends BaseSetupFragment {

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The id 0 given here is the value the switch in onGuidedActionClicked matches for this
        // row.
        addAction(getActivity(), actions, 0, getString(R.string.setup_about_check_updates), null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int actionId = (int) action.getId();
        switch (actionId) {
            case 0: // check updates
                break;
            case 1:
                // The result is set before finish so the starting component receives
                // RESULT_CANCELED.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            default:
                Timber.w("Action is not defined");
                break;
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Drawable image = getActivity().getDrawable(R.drawable.ic_live_tv);

        // The fixed string is substituted into the format placeholder of the description text.
        return new GuidanceStylist.Guidance(getString(R.string.setup_about_title),
                getString(R.string.setup_about_description, "2.2.3"),
                getString(R.string.app_name),
                image);
    }

}
