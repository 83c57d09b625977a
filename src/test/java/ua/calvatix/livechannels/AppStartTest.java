/*
 * Tests what the Application and PlayerActivity set up at start-up in WorkManager and shared
 * preferences. With RxJava's io scheduler replaced by the calling thread, the app's background
 * work ends inside each call, so records can be read right after. One test checks the periodic
 * syncs and the log forwarding from onCreate. The others start the player and read the input of
 * the queued playlist resync, or its absence, to see which syncs were requested.
 */
package ua.calvatix.livechannels;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;
import ua.calvatix.livechannels.model.ChannelStore;
import ua.calvatix.livechannels.player.PlayerActivity;
import ua.calvatix.livechannels.sync.SyncChannelsWorker;
import ua.calvatix.livechannels.sync.SyncEPGWorker;
import ua.calvatix.livechannels.sync.SyncScheduler;
import ua.calvatix.livechannels.utils.PlaylistUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.calvatix.livechannels.sync.SyncSchedulingTest.assertPeriodic;
import static ua.calvatix.livechannels.sync.SyncSchedulingTest.works;

public class AppStartTest extends AppTestCase {
    /**
     * One hour in milliseconds, the unit of the last-sync preference.
     */
    private static final long HOUR = 3600000L;

    @Before
    public void ioOnThisThread() {
        // Trampoline runs each io task on the scheduling thread; without it the asserts could run
        // before the app's background work has finished.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void resetIo() {
        // Resets every RxJava hook, so later tests in the same JVM get the real schedulers again.
        RxJavaPlugins.reset();
    }

    @Test
    public void appStartSchedulesDefaultSyncsAndReportsWarningsAndErrors() throws Exception {
        // Removes trees planted earlier, so only the trees planted by onCreate receive the
        // messages below and each message is counted once.
        Timber.uprootAll();
        ((TVApp) context).onCreate();
        assertPeriodic(context, "SyncPlaylistPeriodic", SyncChannelsWorker.class, 24);
        assertPeriodic(context, "SyncEPGPeriodic", SyncEPGWorker.class, 48);

        // Under the checked tag, the debug line must leave nothing, and each warning or error
        // leaves one info entry with its formatted text. Errors also leave an error entry whose
        // throwable is the logged one, or a throwable carrying the message when none was passed.
        Timber.d("quiet");
        Timber.w("low space %d", 5);
        Timber.e(new IOException("gone"), "download");
        Timber.e("bad state");
        List<String> infos = new ArrayList<>();
        List<String> recorded = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            if (item.type == Log.ERROR) {
                recorded.add(item.throwable.getMessage());
            } else {
                // Only the first line is compared, so a stack trace appended after a newline does
                // not matter.
                infos.add(item.msg.split("\n")[0]);
            }
        }
        assertEquals(List.of("low space 5", "download", "bad state"), infos);
        assertEquals(List.of("gone", "bad state"), recorded);
    }

    @Test
    public void playerStartSyncsNeverSyncedChannelsAndGuideThenReloadsLastChannel() throws Exception {
        // The playlist URL points at the local server, so the resync later loads this file from
        // it.
        PlaylistUtils.saveSelectedPlaylistUri(context, server.baseUrl() + "/playlists/kyivnet.m3u");
        Robolectric.buildActivity(PlayerActivity.class).setup();
        idleMainLooper();

        // Never synced: the resync asks to flush channels and reload their metadata, an EPG sync
        // is queued too, and no last channel exists yet.
        Data input = resyncInput();
        assertEquals(1, input.getInt("sync_flush_channels", 0));
        assertEquals(1, input.getInt("sync_reload_channels_meta", 0));
        assertEquals(1, works(context, "SyncEPG").size());
        assertEquals(0, prefs().getInt("last_channel", 0));

        // Once the resync has run, the last channel stored is the unique id of the store's first
        // channel.
        run(works(context, "ReSyncPlaylistWork").get(0).getId());
        idleMainLooper();
        int first = ChannelStore.getFirstChannel(context, 0).blockingGet().getUniqueId();
        assertEquals(first, prefs().getInt("last_channel", 0));
    }

    @Test
    public void playerStartRequestsOnlyTheSyncsThatAreDue() throws Exception {
        // a fresh guide: a finished EPG sync from the stand-in
        SyncScheduler.requestEpgSync(context);
        // Running the EPG sync to success leaves a freshly synced guide, so no player start below
        // may ask for another.
        run(works(context, "SyncEPG").get(0).getId());

        // Each start clears the queue first. With no period set, a resync is still queued, without
        // flush or metadata reload. With a period of 24, 25 hours after the last sync a resync is
        // due and one hour after it is not. A period of 0 asks for none even after 1000 hours.
        Data input = startPlayer(-1, System.currentTimeMillis() - 60000); // no period set
        assertEquals(0, input.getInt("sync_flush_channels", -1));
        assertEquals(0, input.getInt("sync_reload_channels_meta", -1));
        assertEquals(0, startPlayer(24, System.currentTimeMillis() - 25 * HOUR).getInt("sync_flush_channels", -1));
        assertNull(startPlayer(24, System.currentTimeMillis() - HOUR));
        assertNull(startPlayer(0, System.currentTimeMillis() - 1000 * HOUR));
    }

    /**
     * Starts the player with that period and last sync, checks that the fresh guide asks for no EPG
     * sync and returns the input of the channel sync asked for, or null.
     */
    private Data startPlayer(int period, long lastSync) throws Exception {
        // Cancelling then pruning also deletes finished records, so works() sees only what this
        // start enqueues.
        WorkManager.getInstance(context).cancelAllWork().getResult().get();
        WorkManager.getInstance(context).pruneWork().getResult().get();
        SyncScheduler.saveSyncPeriod(context, period);
        prefs().edit().putLong("last_channels_sync", lastSync).commit();
        // Only create and destroy run, so the checks made while the activity is created are tested
        // without resuming it.
        Robolectric.buildActivity(PlayerActivity.class).create().destroy();
        idleMainLooper();
        assertTrue(works(context, "SyncEPG").isEmpty());
        return resyncInput();
    }

    /**
     * Input data is read from WorkManager's database, as WorkInfo does not expose it; more than
     * one queued resync fails the test.
     */
    private Data resyncInput() throws Exception {
        List<WorkInfo> infos = works(context, "ReSyncPlaylistWork");
        assertFalse(infos.size() > 1);
        return infos.isEmpty() ? null : WorkManagerImpl.getInstance(context).getWorkDatabase()
                .workSpecDao().getWorkSpec(infos.get(0).getId().toString()).input;
    }

    /**
     * With the synchronous executor, marking constraints and initial delay as met runs the work
     * inside these calls, so its state is final when read.
     */
    private void run(UUID id) throws Exception {
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
        driver.setAllConstraintsMet(id);
        driver.setInitialDelayMet(id);
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(id).get().getState());
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
    }
}
