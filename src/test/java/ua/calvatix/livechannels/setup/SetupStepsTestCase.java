/*
 * Base for wizard tests. openChannelSettings starts TvInputSetupActivity on channel settings with
 * an old playlist selected. The helpers act on whichever guided step is current when they are
 * called. click, pick and edit call leanback's callbacks, then idle the main looper so the next
 * step is in place. await waits for work that finishes on other threads.
 */
package ua.calvatix.livechannels.setup;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import ua.calvatix.livechannels.AppTestCase;
import ua.calvatix.livechannels.utils.PlaylistUtils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Opens the setup wizard on ChannelSettings and drives its steps the way leanback calls them. */
public abstract class SetupStepsTestCase extends AppTestCase {
    protected static final String OLD_URL = "http://old.example/old.m3u";
    protected FragmentActivity activity;

    protected void openChannelSettings() {
        // Both the manufacturer and a selected URI are needed for subaction 1002 to open channel
        // settings rather than About or Welcome.
        ShadowBuild.setManufacturer("inext");
        PlaylistUtils.saveSelectedPlaylistUri(context, OLD_URL);
        Intent intent = new Intent(context, TvInputSetupActivity.class).putExtra("subaction", 1002);
        activity = Robolectric.buildActivity(TvInputSetupActivity.class, intent).setup().get();
        idleMainLooper();
        assertTrue(current() instanceof ChannelSettingsFragment);
    }

    /**
     * Unlike click and the other helpers, this does not idle, so callers see the step as of the
     * last idle.
     */
    protected GuidedStepSupportFragment current() {
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                activity.getSupportFragmentManager());
    }

    protected GuidedAction action(long id) {
        return current().findActionById(id);
    }

    protected void click(long id) {
        current().onGuidedActionClicked(action(id));
        idleMainLooper();
    }

    protected void pick(long id, long subId) {
        for (GuidedAction sub : action(id).getSubActions()) {
            if (sub.getId() == subId) {
                current().onSubGuidedActionClicked(sub);
                idleMainLooper();
                return;
            }
        }
        // A missing sub-action fails the test instead of doing nothing.
        fail("no sub-action " + subId);
    }

    protected void edit(long id, String text) {
        GuidedAction action = action(id);
        action.setEditDescription(text);
        current().onGuidedActionEditedAndProceed(action);
        idleMainLooper();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, idling the main looper each round so results
        // posted from background threads get delivered. A timeout fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idleMainLooper();
        }
    }

    protected boolean toasted(int id, Object... args) {
        // Matches the exact formatted text, so arguments must be given as the string shows them,
        // such as "6" for a count.
        return ShadowToast.showedToast(context.getString(id, args));
    }
}
