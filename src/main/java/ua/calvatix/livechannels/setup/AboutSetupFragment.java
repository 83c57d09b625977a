package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.calvatix.iptv_beta.R;

/**
 * Info screen for the app. Id 0 is the only action listed here.
 */
public class AboutSetupFragment extends BaseSetupFragment {

    @Override
    public void a(List<GuidedAction> actions, Bundle savedInstanceState) {
        addAction(h(), actions, 0, b(R.string.setup_about_check_updates), null);
    }

    @Override
    public void d(GuidedAction action) {
        int actionId = (int) action.b();
        switch (actionId) {
            case 0: // check updates
                break;
            // Id 1 ends the whole setup activity as cancelled, not just this step.
            case 1:
                h().setResult(Activity.RESULT_CANCELED);
                h().finish();
                break;
            default:
                h.a.a.c("Action is not defined");
                break;
        }
    }

    @Override
    public GuidanceStylist.Guidance n(Bundle savedInstanceState) {
        Drawable image = h().getDrawable(R.drawable.ic_live_tv);

        // The version shown is the literal below, so it must be edited by hand when the app
        // version changes.
        return new GuidanceStylist.Guidance(b(R.string.setup_about_title),
                a(R.string.setup_about_description, new Object[]{"2.2.3"}),
                b(R.string.app_name),
                image);
    }

}
