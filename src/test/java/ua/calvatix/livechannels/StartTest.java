/*
 * Checks the first launch. The manifest must list PlayerActivity first among launcher activities,
 * and starting it with an empty store must open TvInputSetupActivity with subaction 1002. The
 * activity gets the launcher intent, and the looper is drained before the started intent is read.
 */
package ua.calvatix.livechannels;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import ua.calvatix.livechannels.player.PlayerActivity;
import ua.calvatix.livechannels.setup.TvInputSetupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {
    @Test
    public void launcherActivityOpensChannelSetupWithoutChannels() {
        assertTrue(context instanceof TVApp);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(PlayerActivity.class.getName(), launchers.get(0).activityInfo.name);

        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(main).setClass(context, PlayerActivity.class)).setup().get();
        idleMainLooper();

        // Null here means nothing was started, and the next line then throws instead of failing an
        // assert.
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvInputSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(1002, setup.getIntExtra("subaction", 0));
    }
}
