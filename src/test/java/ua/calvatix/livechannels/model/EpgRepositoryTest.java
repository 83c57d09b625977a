/*
 * Tests EpgRepository's reads and its staleness check against an epg.db written directly with
 * SQLite, on the fresh store AppTestCase gives each test. The first test places rows around one
 * wall-clock second and checks which ones count as current and next for a channel's catalog id.
 * The second sets the last-sync time in preferences and looks for an ENQUEUED record of the unique
 * SyncEPG work after refreshEpgIfOutdated. RxJava hooks are reset after each test.
 */
package ua.calvatix.livechannels.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import ua.calvatix.livechannels.AppTestCase;
import ua.calvatix.livechannels.sync.SyncScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EpgRepositoryTest extends AppTestCase {
    private static final long HOUR = 3_600_000L;

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    @Test
    public void currentAndNextFollowStartAndEndAndNeedACatalogId() throws Exception {
        // Creates the empty table first, so the store has a guide to open.
        placeGuide();
        ChannelEntity news = channel(42);
        // The store is opened before the real rows exist, so the queries below also prove it reads
        // rows written after opening.
        EpgRepository.getEpgRecords(context, news).blockingGet(); // opens the store

        // Start just after a second begins, so the queries see the same "now" as the rows.
        while (System.currentTimeMillis() % 1000 > 200) {
            Thread.sleep(5);
        }
        // Rows are in whole seconds, like the stored start and end values.
        long now = System.currentTimeMillis() / 1000;
        placeGuide(row(42, "Ended now", now - 3600, now), row(42, "Starts now", now, now + 600),
                row(42, "Later", now + 600, now + 1200), row(17, "Other channel", now + 1, now + 2),
                row(0, "No id, now", now - 60, now + 60), row(0, "No id, next", now + 60, now + 120));

        // A row whose end equals now is no longer current, while one whose start equals now is;
        // next is the earliest row of the same channel starting after it.
        assertEquals("Starts now", EpgRepository.getCurrentRecord(context, news).blockingGet().getTitle());
        assertEquals("Later", EpgRepository.getNextRecord(context, news).blockingGet().getTitle());
        EPGRecord[] both = EpgRepository.getCurrentAndNextRecords(context, news).blockingGet();
        assertEquals("Starts now", both[0].getTitle());
        assertEquals("Later", both[1].getTitle());
        // All three rows of catalog id 42 are listed, the ended one included; the row of channel
        // 17 is not.
        assertEquals(3, EpgRepository.getEpgRecords(context, news).blockingGet().size());

        // Catalog id 0 matches nothing even though rows with c = 0 exist: both lookups give null,
        // the pair holds two nulls and the list is empty.
        ChannelEntity noId = channel(0);
        assertNull(EpgRepository.getCurrentRecord(context, noId).blockingGet());
        assertNull(EpgRepository.getNextRecord(context, noId).blockingGet());
        assertArrayEquals(new EPGRecord[2], EpgRepository.getCurrentAndNextRecords(context, noId).blockingGet());
        assertTrue(EpgRepository.getEpgRecords(context, noId).blockingGet().isEmpty());
    }

    @Test
    public void refreshRequestsSyncWhenGuideIsStaleOrHasNothingUpcoming() throws Exception {
        // The io work runs inside refreshEpgIfOutdated, so the queue can be read right after it
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // With a period of 2, a sync one hour ago is within it and one three hours ago is before
        // it.
        SyncScheduler.saveEpgSyncPeriod(context, 2);
        long now = System.currentTimeMillis() / 1000;
        placeGuide(row(42, "Airing", now - 60, now + 60), row(42, "Upcoming", now + 60, now + 120));

        // A last sync of 0 counts as never synced.
        assertTrue("never synced", refreshRequestsSync(0));
        assertFalse("synced within the period", refreshRequestsSync(System.currentTimeMillis() - HOUR));
        assertTrue("synced before the period", refreshRequestsSync(System.currentTimeMillis() - 3 * HOUR));

        // Only the airing row remains: the guide is recent, but nothing is upcoming, so a sync is
        // still requested.
        placeGuide(row(42, "Airing", now - 60, now + 60));
        assertTrue("nothing upcoming", refreshRequestsSync(System.currentTimeMillis() - HOUR));

        SQLiteDatabase db = context.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
        db.execSQL("DROP TABLE epg");
        db.close();
        List<Throwable> crashes = new ArrayList<>(); // what reaches RxJava's handler ends the app
        RxJavaPlugins.setErrorHandler(crashes::add);
        // The failed count must be handled inside the chain: no sync is queued and nothing reaches
        // the handler set above.
        assertFalse("the count fails", refreshRequestsSync(System.currentTimeMillis() - HOUR));
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    private boolean refreshRequestsSync(long lastSync) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        // Cancelled records keep state CANCELLED, which the loop below ignores, so only this
        // call's enqueue can return true.
        workManager.cancelUniqueWork("SyncEPG").getResult().get();
        context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).edit().putLong("last_epg_sync", lastSync).commit();
        EpgRepository.refreshEpgIfOutdated(context);
        idleMainLooper();
        for (WorkInfo info : workManager.getWorkInfosForUniqueWork("SyncEPG").get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                return true;
            }
        }
        return false;
    }

    private static ChannelEntity channel(int inextId) {
        ChannelEntity channel = new ChannelEntity();
        channel.setInextId(inextId);
        return channel;
    }

    private static Object[] row(int channel, String title, long start, long end) {
        // Values follow the column order of the insert, (c, t, s, e), not the table's column
        // order.
        return new Object[] {channel, title, start, end};
    }

    /** Writes the guide in the layout an EPG download installs; an open store sees the new rows. */
    private void placeGuide(Object[]... rows) {
        SQLiteDatabase db = context.openOrCreateDatabase("epg.db", Context.MODE_PRIVATE, null);
        // c holds the catalog id, t the title, and s and e the start and end in seconds.
        db.execSQL("CREATE TABLE IF NOT EXISTS epg (c integer, e integer, s integer, t varchar(255))");
        // Every call replaces the whole guide, so each check sees only the rows it passes.
        db.execSQL("DELETE FROM epg");
        for (Object[] row : rows) {
            db.execSQL("INSERT INTO epg (c, t, s, e) VALUES (?, ?, ?, ?)", row);
        }
        db.setVersion(1);
        db.close();
    }
}
