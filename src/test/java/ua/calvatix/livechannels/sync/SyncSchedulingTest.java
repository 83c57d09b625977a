/*
 * Checks how SyncScheduler keeps the two periodic unique works for playlist and EPG syncs. The
 * boot broadcast schedules both only when JobScheduler holds no pending job. The settings screens
 * replace the periods. App start enqueues with the saved periods, keeps works already scheduled
 * and skips periods of 0 or -1. isPlaylistSyncDue compares the last sync time with the period. The
 * static helpers works and assertPeriodic are public so other tests can check the same schedule.
 */
package ua.calvatix.livechannels.sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ua.calvatix.livechannels.AppTestCase;
import ua.calvatix.livechannels.TVApp;
import ua.calvatix.livechannels.setup.TvInputSetupActivity;
import ua.calvatix.livechannels.utils.PlaylistUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SyncSchedulingTest extends AppTestCase {
    static final String PLAYLIST = "SyncPlaylistPeriodic";
    static final String EPG = "SyncEPGPeriodic";

    /** The unfinished works of a unique name. */
    public static List<WorkInfo> works(Context context, String name) throws Exception {
        List<WorkInfo> live = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()) {
            if (!info.getState().isFinished()) {
                live.add(info);
            }
        }
        return live;
    }

    /** Asserts one periodic work of that worker under the name and returns it. */
    public static WorkInfo assertPeriodic(Context context, String name, Class<?> worker, long hours) throws Exception {
        List<WorkInfo> infos = works(context, name);
        assertEquals(name, 1, infos.size());
        WorkInfo info = infos.get(0);
        assertTrue(info.getTags().contains(worker.getName()));
        assertEquals(name, hours, TimeUnit.MILLISECONDS.toHours(info.getPeriodicityInfo().getRepeatIntervalMillis()));
        return info;
    }

    @Test
    public void bootWithoutPendingJobsSchedulesBothSyncs() throws Exception {
        SyncScheduler.saveSyncPeriod(context, 12);
        SyncScheduler.saveEpgSyncPeriod(context, 6);
        // A job for WorkManager's SystemJobService still pending at boot makes the receiver
        // schedule nothing.
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        jobs.schedule(new JobInfo.Builder(1, new ComponentName(context, SystemJobService.class))
                .setMinimumLatency(60000).build());
        // With that job pending, the boot broadcast leaves both unique works empty.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleMainLooper();
        assertTrue(works(context, PLAYLIST).isEmpty());
        assertTrue(works(context, EPG).isEmpty());

        // Once no jobs are left, the boot broadcast schedules both works with the saved 12 and 6
        // hours.
        jobs.cancelAll();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleMainLooper();
        assertPeriodic(context, PLAYLIST, SyncChannelsWorker.class, 12);
        assertPeriodic(context, EPG, SyncEPGWorker.class, 6);
    }

    @Test
    public void settingsReplaceTheScheduledPeriods() throws Exception {
        ((TVApp) context).onCreate();
        PlaylistUtils.saveSelectedPlaylistUri(context, server.baseUrl() + "/playlists/kyivnet.m3u");
        ShadowBuild.setManufacturer("inext");

        pickInterval(1002, 43); // channel settings: 12 hours
        pickInterval(1003, 42); // EPG settings: 6 hours
        assertPeriodic(context, PLAYLIST, SyncChannelsWorker.class, 12);
        assertPeriodic(context, EPG, SyncEPGWorker.class, 6);
    }

    /**
     * Opens the setup activity on the given screen, clicks the sub-action with the given id under
     * action 40, then destroys the activity so the next call starts fresh.
     */
    private void pickInterval(int screen, long intervalId) {
        ActivityController<TvInputSetupActivity> setup = Robolectric.buildActivity(TvInputSetupActivity.class,
                new Intent(context, TvInputSetupActivity.class).putExtra("subaction", screen)).setup();
        idleMainLooper();
        GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                setup.get().getSupportFragmentManager());
        for (GuidedAction sub : step.findActionById(40).getSubActions()) {
            if (sub.getId() == intervalId) {
                step.onSubGuidedActionClicked(sub);
            }
        }
        // Taking the activity through pause, stop and destroy and then idling lets any scheduling
        // it triggers finish before the assertions.
        setup.pause().stop().destroy();
        idleMainLooper();
    }

    @Test
    public void appStartKeepsScheduledWorkAndSkipsEmptyPeriods() throws Exception {
        TVApp app = (TVApp) context;
        // A period of -1 or 0 schedules no periodic work.
        SyncScheduler.saveSyncPeriod(context, -1);
        SyncScheduler.saveEpgSyncPeriod(context, 0);
        app.onCreate();
        assertTrue(works(context, PLAYLIST).isEmpty());
        assertTrue(works(context, EPG).isEmpty());
        SyncScheduler.saveSyncPeriod(context, 0);
        app.onCreate();
        assertTrue(works(context, PLAYLIST).isEmpty());

        SyncScheduler.saveSyncPeriod(context, 12);
        SyncScheduler.saveEpgSyncPeriod(context, 6);
        app.onCreate();
        WorkInfo playlist = assertPeriodic(context, PLAYLIST, SyncChannelsWorker.class, 12);
        WorkInfo epg = assertPeriodic(context, EPG, SyncEPGWorker.class, 6);

        // KEEP: a later start with other periods leaves the scheduled works, as do 0 and -1
        SyncScheduler.saveSyncPeriod(context, 3);
        SyncScheduler.saveEpgSyncPeriod(context, 3);
        app.onCreate();
        // The same ids prove the existing works were kept and not replaced.
        assertEquals(playlist.getId(), assertPeriodic(context, PLAYLIST, SyncChannelsWorker.class, 12).getId());
        assertEquals(epg.getId(), assertPeriodic(context, EPG, SyncEPGWorker.class, 6).getId());
        SyncScheduler.saveSyncPeriod(context, -1);
        SyncScheduler.saveEpgSyncPeriod(context, 0);
        app.onCreate();
        assertPeriodic(context, PLAYLIST, SyncChannelsWorker.class, 12);
        assertPeriodic(context, EPG, SyncEPGWorker.class, 6);
    }

    @Test
    public void playlistSyncIsDueOnlyAfterAPositivePeriod() {
        long hour = 3600000L;
        // With a 24-hour period, a sync 23 hours ago is not due and one 25 hours ago is.
        assertFalse(due(24, System.currentTimeMillis() - 23 * hour));
        assertTrue(due(24, System.currentTimeMillis() - 25 * hour));
        // A last sync of 0 makes any positive period due.
        assertTrue(due(3, 0));
        // A period of 0 or -1 is never due, even with no sync ever recorded.
        assertFalse(due(0, 0));
        assertFalse(due(-1, 0));
        // 1000 h does not overflow: a sync 999 h ago is not due yet
        assertFalse(due(1000, System.currentTimeMillis() - 999 * hour));
    }

    private boolean due(int period, long lastSync) {
        SyncScheduler.saveSyncPeriod(context, period);
        // commit writes synchronously, so isPlaylistSyncDue reads the value just set.
        context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).edit()
                .putLong("last_channels_sync", lastSync).commit();
        return SyncScheduler.isPlaylistSyncDue(context);
    }
}
