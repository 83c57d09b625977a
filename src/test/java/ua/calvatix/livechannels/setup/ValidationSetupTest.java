/*
 * Drives the playlist setup screens through helpers inherited from the base test case and checks
 * what each step leaves behind. A playlist whose file is missing or has no channels shows its own
 * toast. The screen that sent it stays current, and neither the selected playlist nor the stored
 * list changes. The validation-completed step, given a URL, a title and the edited flag, stores
 * the selection and opens the sync progress step with a channel flush requested. That step
 * enqueues a unique one-off channel sync carrying the flush flag. Once the test driver releases
 * that work, the activity closes with RESULT_OK, the channel count is toasted and both periodic
 * syncs are scheduled.
 */
package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.CustomPlaylistStore;
import ua.calvatix.livechannels.utils.PlaylistUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Validation failures, the validation-completed step and the sync progress step. */
public class ValidationSetupTest extends SetupStepsTestCase {

    @Test
    public void validationFailuresShowTheirMessageAndGoBackToTheSender() throws Exception {
        // The file holds only the M3U header, so it reads without error but yields zero channels,
        // which is the case the empty-playlist message covers.
        File empty = new File(context.getCacheDir(), "empty.m3u");
        Files.write(empty.toPath(), "#EXTM3U\n".getBytes());
        // Only a path is built here and nothing is written to it, so fetching this playlist fails
        // with not-found.
        String missing = new File(context.getCacheDir(), "missing.m3u").getPath();
        // The id returned by the store is used below to build the action ids of this playlist's
        // entry.
        int id = CustomPlaylistStore.saveCustomPlaylist(context, -1, "Gone", missing).getId();
        openChannelSettings();
        click(5);

        pick(5000 + id, 7000 + id); // make active: download fails
        await(() -> toasted(R.string.setup_channels_validation_notfound));
        // The failure leaves the list of custom playlists on screen, and the selected URI is still
        // OLD_URL, so a failed check never switches the active playlist.
        assertTrue(current() instanceof CustomPlaylistsFragment);
        assertEquals(OLD_URL, PlaylistUtils.getSelectedPlaylistUri(context));

        click(7);
        edit(7, empty.getPath());
        click(10); // saved from the editor: no channels
        await(() -> toasted(R.string.setup_channels_validation_empty));
        // The editor stays open and the store still holds only the single playlist saved above, so
        // a save that fails validation adds no entry.
        assertTrue(current() instanceof PlaylistEditFragment);
        assertEquals(1, CustomPlaylistStore.getCustomPlaylists(context).size());
    }

    @Test
    public void validationCompletedMakesThePlaylistActive() {
        openChannelSettings();
        // The arguments use literal keys, so they must match the keys the fragment reads, or it
        // would see missing values.
        Bundle args = new Bundle();
        args.putString("PLAYLIST_URL_ARG", "http://new.example/new.m3u");
        args.putString("PLAYLIST_TITLE_ARG", "New");
        args.putBoolean("PLAYLIST_EDITED", true);
        ValidationCompletedFragment completed = new ValidationCompletedFragment();
        completed.setArguments(args);
        GuidedStepSupportFragment.add(activity.getSupportFragmentManager(), completed);
        // Idling the main looper lets the fragment transaction run before the click below targets
        // the step.
        idleMainLooper();

        click(3);
        assertEquals("http://new.example/new.m3u", PlaylistUtils.getSelectedPlaylistUri(context));
        assertEquals("New", PlaylistUtils.getSelectedPlaylistTitle(context));
        assertTrue(current() instanceof SyncProgressFragment);
        // With PLAYLIST_EDITED set to true, the progress step it opens is asked to flush channels.
        assertTrue(current().getArguments().getBoolean(SyncProgressFragment.KEY_FLUSH_CHANNELS));
    }

    @Test
    public void syncProgressRunsTheRequestedSyncThenClosesSetupWithOk() throws Exception {
        openChannelSettings();
        // The test server's playlist is the one whose sync stores the 6 channels asserted below.
        PlaylistUtils.saveSelectedPlaylistUri(context, server.baseUrl() + "/playlists/kyivnet.m3u");
        Bundle args = new Bundle();
        args.putBoolean(SyncProgressFragment.KEY_FLUSH_CHANNELS, true);
        SyncProgressFragment progress = new SyncProgressFragment();
        progress.setArguments(args);
        GuidedStepSupportFragment.add(activity.getSupportFragmentManager(), progress);
        idleMainLooper();

        WorkManager workManager = WorkManager.getInstance(context);
        // The first info under the unique name is the request the progress step just enqueued.
        WorkInfo work = workManager.getWorkInfosForUniqueWork("ReSyncPlaylistWork").get().get(0);
        // WorkInfo exposes output data but not input, so the input is read from the WorkSpec in
        // WorkManager's own database.
        Data input = WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao()
                .getWorkSpec(work.getId().toString()).input;
        // The default of -1 tells a missing key apart from 0: here the flush flag is 1 and the
        // metadata reload flag is 0.
        assertEquals(1, input.getInt("sync_flush_channels", -1));
        assertEquals(0, input.getInt("sync_reload_channels_meta", -1));
        // No periodic playlist work exists while the one-off sync is still pending.
        assertTrue(workManager.getWorkInfosForUniqueWork("SyncPlaylistPeriodic").get().isEmpty());

        assertFalse(activity.isFinishing());
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
        // The work stays enqueued until both its constraints and its initial delay are marked met,
        // so the activity stays open until this point.
        driver.setAllConstraintsMet(work.getId());
        driver.setInitialDelayMet(work.getId());
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int updated = workManager.getWorkInfoById(work.getId()).get().getOutputData()
                .getInt("bundle_key_sync_result", -1);
        // The worker reports 6 updated channels, and the same count appears as "6" in the toast.
        assertEquals(6, updated);
        assertTrue(toasted(R.string.setup_info_channels_updated, "6"));
        List<WorkInfo> periodic = workManager.getWorkInfosForUniqueWork("SyncPlaylistPeriodic").get();
        // After the sync succeeds, each periodic unique work exists exactly once.
        assertEquals(1, periodic.size());
        assertEquals(1, workManager.getWorkInfosForUniqueWork("SyncEPGPeriodic").get().size());
    }
}
