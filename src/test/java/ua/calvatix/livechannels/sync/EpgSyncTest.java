/*
 * Checks the EPG sync worker against the base case's HTTP test server, which the base case sets up
 * as proxy and restores with useAsProxy. A guide lookup before any sync creates an empty epg.db
 * and answers with nulls. A sync installs a guide that answers the current and next programme by
 * the channel's inext id. Failed syncs (not-modified, server error, non-gzip body) leave both the
 * installed guide and the last sync time as they were. Periodic runs do nothing within five
 * minutes of the last sync. The helpers enqueue syncs through SyncScheduler and release them with
 * the WorkManager test driver, and the last sync time lives in the "tvchannels" preferences under
 * "last_epg_sync".
 */
package ua.calvatix.livechannels.sync;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import ua.calvatix.livechannels.AppTestCase;
import ua.calvatix.livechannels.model.ChannelEntity;
import ua.calvatix.livechannels.model.EPGRecord;
import ua.calvatix.livechannels.model.EpgRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EpgSyncTest extends AppTestCase {
    /**
     * One minute in milliseconds, the same unit as the stored sync times.
     */
    private static final long MINUTE = 60_000L;

    @Test
    public void syncInstallsGuideAndAnswersCurrentAndNextProgramme() throws Exception {
        // The player's lookup before the first sync opens the store, which creates an empty epg.db.
        EPGRecord[] none = EpgRepository.getCurrentAndNextRecords(context, channel(17)).blockingGet();
        // The lookup returns a two-element array for current and next, both null before any guide
        // exists.
        assertTrue(none[0] == null && none[1] == null && context.getDatabasePath("epg.db").exists());
        // Taken before the sync, so the stored sync time must be at least this value.
        long before = System.currentTimeMillis();
        assertEquals(WorkInfo.State.SUCCEEDED, runEpgSync());

        assertTrue(EpgRepository.getLastEpgSync(context) >= before);
        EPGRecord[] both = EpgRepository.getCurrentAndNextRecords(context, channel(17)).blockingGet();
        // Programme start and end are compared in seconds, so the clock is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("Morning Show", both[0].getTitle());
        assertTrue(both[0].getStart() <= now && now < both[0].getEnd());
        assertEquals("Evening News", both[1].getTitle());
        // The next programme starts exactly where the current one ends.
        assertEquals(both[0].getEnd(), both[1].getStart());
        List<EPGRecord> all = EpgRepository.getEpgRecords(context, channel(17)).blockingGet();
        assertEquals("Morning Show", all.get(0).getTitle());
        assertEquals("Evening News", all.get(1).getTitle());
        for (EPGRecord record : all) {
            assertEquals(17, record.getChannelId());
        }
    }

    @Test
    public void failedSyncKeepsInstalledGuideAndSyncTime() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, runEpgSync());
        long lastSync = EpgRepository.getLastEpgSync(context);
        // Kept so the guide can be compared after the failed runs.
        EPGRecord current = EpgRepository.getCurrentRecord(context, channel(55)).blockingGet();

        // The installed guide is newer than the stand-in's data: 304.
        assertEquals(WorkInfo.State.FAILED, runEpgSync());

        // A server error, then a body that is not gzip, from a loopback server set as the proxy.
        int[] status = {500};
        // Counts hits, proving that both one-off syncs below really fetched from the network.
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same plain-text body with the status held in status[0]. The
        // one-element array lets the test change it between runs from outside the lambda.
        other.createContext("/", ex -> {
            requests.incrementAndGet();
            byte[] body = "no guide today".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status[0], body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        try {
            // Only http.proxyPort is replaced, so requests go to this server through whatever
            // proxy host is already configured.
            System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
            assertEquals(WorkInfo.State.FAILED, runEpgSync());
            status[0] = 200;
            // Status 200 still fails, because the body is plain text and not gzip.
            assertEquals(WorkInfo.State.FAILED, runEpgSync());
        } finally {
            other.stop(0);
            // Restores the shared test server as proxy for later tests, even if an assertion above
            // fails.
            server.useAsProxy();
        }

        // Each one-off request downloaded although the last sync is recent.
        assertEquals(2, requests.get());
        // None of the three failures moved the sync time recorded by the first successful run.
        assertEquals(lastSync, EpgRepository.getLastEpgSync(context));
        EPGRecord kept = EpgRepository.getCurrentRecord(context, channel(55)).blockingGet();
        assertEquals(current.getTitle(), kept.getTitle());
        assertEquals(current.getStart(), kept.getStart());
    }

    @Test
    public void periodicSyncSkipsWithinFiveMinutesOfLastSync() throws Exception {
        // One minute ago lies inside the five-minute window, so the periodic run must skip.
        long recent = System.currentTimeMillis() - MINUTE;
        setLastEpgSync(recent);
        runPeriodicEpgSync();
        assertEquals(recent, EpgRepository.getLastEpgSync(context));
        // A skipped run never opens the guide store, so epg.db is not even created.
        assertFalse(context.getDatabasePath("epg.db").exists());

        // Six minutes ago lies outside the window, so this run syncs and updates the time.
        long older = System.currentTimeMillis() - 6 * MINUTE;
        setLastEpgSync(older);
        runPeriodicEpgSync();
        assertTrue(EpgRepository.getLastEpgSync(context) > older);
        assertEquals("Morning Show", EpgRepository.getCurrentRecord(context, channel(17)).blockingGet().getTitle());
    }

    /**
     * Only the inext id is set, since the guide lookups here match channels by it.
     */
    private ChannelEntity channel(int inextId) {
        ChannelEntity channel = new ChannelEntity();
        channel.setInextId(inextId);
        return channel;
    }

    private void setLastEpgSync(long time) {
        // commit writes synchronously, so the worker sees the value as soon as it runs.
        context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).edit().putLong("last_epg_sync", time).commit();
    }

    /** A one-off sync as the app requests it; the test WorkManager runs it synchronously. */
    private WorkInfo.State runEpgSync() throws Exception {
        // Earlier runs stay finished under the same unique name, so enqueued picks the instance
        // still ENQUEUED.
        SyncScheduler.requestEpgSync(context);
        UUID id = enqueued("SyncEPG");
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
        // Both the delay and the constraints must be met. Because the test WorkManager then runs
        // the work synchronously, the state read on the next line is final.
        driver.setInitialDelayMet(id);
        driver.setAllConstraintsMet(id);
        return WorkManager.getInstance(context).getWorkInfoById(id).get().getState();
    }

    private void runPeriodicEpgSync() throws Exception {
        SyncScheduler.schedulePeriodicEpgSync(context, 48, true);
        // Meeting the constraints runs the enqueued periodic instance at once, with no delay to
        // release.
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(enqueued("SyncEPGPeriodic"));
    }

    /**
     * Returns the first ENQUEUED instance, or fails the test with the unique name when none is
     * waiting.
     */
    private UUID enqueued(String uniqueName) throws Exception {
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueName).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                return info.getId();
            }
        }
        throw new AssertionError("no enqueued " + uniqueName);
    }
}
