/*
 * Reads programme records from a local SQLite database, `epg.db`, through one lazily created
 * reactive requery store, and swaps that database wholesale for a freshly downloaded file. Queries
 * match rows on the channel's inext id and compare record START and END against the current time
 * in epoch seconds. The time of the last successful swap is kept in shared preferences in
 * milliseconds. downloadEpg replaces the file and then drops the cached store, so the next
 * getDataStore call opens the new data. refreshEpgIfOutdated combines that timestamp with a count
 * of upcoming rows to decide whether to ask SyncScheduler for a sync.
 */
package ua.calvatix.livechannels.model;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.requery.android.sqlite.DatabaseSource;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveSupport;
import io.requery.sql.Configuration;
import io.requery.sql.EntityDataStore;
import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ua.calvatix.livechannels.api.EpgDownloader;
import ua.calvatix.livechannels.sync.SyncScheduler;
import ua.calvatix.livechannels.utils.ReplaceableDatabaseHelper;

public class EpgRepository {
    /**
     * Cached store for every query here. getDataStore creates it and resetDataStore closes and
     * clears it; both are synchronized on the class, so a reset cannot interleave with a creation.
     */
    private static ReactiveEntityStore<Object> dataStore;

    /**
     * Returns the millisecond timestamp of the last successful database swap, or 0 when none was
     * ever stored; refreshEpgIfOutdated treats 0 as never synced.
     */
    public static long getLastEpgSync(Context context) {
        return context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).getLong("last_epg_sync", 0L);
    }

    public static Maybe<EPGRecord> getCurrentRecord(final Context context, Channel channel) {
        // A channel without a positive inext id cannot match any row, so the database is not
        // touched at all.
        if (channel == null || channel.getInextId() <= 0) {
            return Maybe.empty();
        }

        // Record times are epoch seconds, so milliseconds are divided down; for example, 123456789
        // ms becomes 123456 s.
        long now = System.currentTimeMillis() / 1000L;
        try {
            // The current programme satisfies START <= now < END. If rows overlap, the one with
            // the earliest start comes first in the ordering.
            return getDataStore(context)
                    .select(EPGRecord.class)
                    .where(EPGRecordEntity.CHANNEL_ID.equal(channel.getInextId()))
                    .and(EPGRecordEntity.END.greaterThan(now))
                    .and(EPGRecordEntity.START.lessThanOrEqual(now))
                    .orderBy(EPGRecordEntity.START)
                    .get()
                    .maybe()
                    .onErrorResumeNext(new Function<Throwable, MaybeSource<? extends EPGRecord>>() {
                        @Override
                        public MaybeSource<? extends EPGRecord> apply(Throwable throwable) throws Exception {
                            // Query errors raised at subscription are logged and turned into an
                            // empty result, so callers see no current programme rather than an
                            // error.
                            Timber.e(throwable);
                            return Maybe.empty();
                        }
                    });
        } catch (Exception ex) {
            // Exceptions thrown while building the query, such as when opening the store, get the
            // same log-and-empty treatment.
            Timber.e(ex);
            return Maybe.empty();
        }
    }

    // Element 0 holds the current programme, element 1 the next one; either may stay null.
    public static Single<EPGRecord[]> getCurrentAndNextRecords(final Context context, final Channel channel) {
        if (channel == null) {
            // A null channel gives both slots null without any query.
            return Single.just(new EPGRecord[2]);
        }

        // One array instance flows through both flatMaps and is filled in place: slot 0 from
        // getCurrentRecord, then slot 1 from getNextRecord.
        return Single.just(new EPGRecord[2])
                .flatMap(new Function<EPGRecord[], SingleSource<EPGRecord[]>>() {
                    @Override
                    public SingleSource<EPGRecord[]> apply(final EPGRecord[] records) throws Exception {
                        // defaultIfEmpty hands the array on unchanged when nothing matched, so
                        // toSingle still succeeds when the result is empty.
                        return getCurrentRecord(context, channel)
                                .map(new Function<EPGRecord, EPGRecord[]>() {
                                    @Override
                                    public EPGRecord[] apply(EPGRecord epgRecord) throws Exception {
                                        if (epgRecord != null) {
                                            records[0] = epgRecord;
                                        }

                                        return records;
                                    }
                                })
                                .defaultIfEmpty(records)
                                .toSingle();
                    }
                })
                .flatMap(new Function<EPGRecord[], SingleSource<EPGRecord[]>>() {
                    @Override
                    public SingleSource<EPGRecord[]> apply(final EPGRecord[] records) throws Exception {
                        // getNextRecord has no error fallback, unlike getCurrentRecord, so a query
                        // error here fails the whole Single.
                        return getNextRecord(context, channel)
                                .map(new Function<EPGRecord, EPGRecord[]>() {
                                    @Override
                                    public EPGRecord[] apply(EPGRecord epgRecord) throws Exception {
                                        if (epgRecord != null) {
                                            records[1] = epgRecord;
                                        }

                                        return records;
                                    }
                                })
                                .defaultIfEmpty(records)
                                .toSingle();
                    }
                });
    }

    /**
     * Opens `epg.db` at schema version 1 from the epg model. Synchronized so that concurrent first
     * calls share one store; this is the same file name that downloadEpg replaces.
     */
    protected static synchronized ReactiveEntityStore<Object> getDataStore(Context context) {
        if (dataStore == null) {
            DatabaseSource source = new DatabaseSource(context, ModelHolder.epgModel, "epg.db", 1);
            Configuration configuration = source.getConfiguration();
            dataStore = ReactiveSupport.toReactiveStore(new EntityDataStore<>(configuration));
        }
        return dataStore;
    }

    public static Single<List<EPGRecord>> getEpgRecords(Context context, Channel channel) {
        if (channel == null || channel.getInextId() <= 0) {
            return Single.just(new ArrayList<EPGRecord>());
        }

        // Collects all of the channel's rows, ordered by start, into a single list; an unmatched
        // channel gives an empty list instead.
        return getDataStore(context)
                .select(EPGRecord.class)
                .where(EPGRecordEntity.CHANNEL_ID.equal(channel.getInextId()))
                .orderBy(EPGRecordEntity.START)
                .get()
                .observable()
                .toList();
    }

    private static synchronized void resetDataStore(Context context) {
        // Closing releases the old database so the following getDataStore opens the file on disk
        // afresh.
        if (dataStore != null) {
            dataStore.close();
            dataStore = null;
        }
    }

    public static Maybe<EPGRecord> getNextRecord(Context context, Channel channel) {
        if (channel == null || channel.getInextId() <= 0) {
            return Maybe.empty();
        }

        long now = System.currentTimeMillis() / 1000L;
        // The next programme is the earliest row starting strictly after now. The END condition
        // also holds for any row whose end follows its start.
        return getDataStore(context)
                .select(EPGRecord.class)
                .where(EPGRecordEntity.CHANNEL_ID.equal(channel.getInextId()))
                .and(EPGRecordEntity.END.greaterThan(now))
                .and(EPGRecordEntity.START.greaterThan(now))
                .orderBy(EPGRecordEntity.START)
                .get()
                .maybe();
    }

    /**
     * Returns true only when a file arrived and the helper reports a successful swap. A null file,
     * a failed swap or any exception gives false, and only success updates the stored timestamp.
     */
    public static boolean downloadEpg(Context context) {
        Timber.d("epg downloading");
        try {
            File epgFile = EpgDownloader.downloadEpg(context);
            if (epgFile != null) {
                Timber.d("epg downloaded: " + epgFile.getName());
                ReplaceableDatabaseHelper databaseHelper = new ReplaceableDatabaseHelper(context, "epg.db");
                boolean result = databaseHelper.replaceDatabase(epgFile);
                if (result) {
                    // Without this reset, queries would keep using the store opened on the
                    // previous database.
                    resetDataStore(context);
                    Timber.d("epg database updated");
                    SharedPreferences.Editor editor = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).edit();
                    // Stored in milliseconds, unlike the record times, which are in seconds.
                    editor.putLong("last_epg_sync", System.currentTimeMillis());
                    editor.apply();
                } else {
                    Timber.d("epg database update failed");
                }

                return result;
            } else {
                Timber.d("failed to download epg");
            }
        } catch (Exception e) {
            Timber.e(e, "failed to download epg");
        }

        return false;
    }

    // Requests an EPG sync unless the last sync is within the sync period and upcoming records exist.
    public static Disposable refreshEpgIfOutdated(final Context context) {
        // The checks below run on the io scheduler, and the decision is delivered on the Android
        // main thread.
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return getLastEpgSync(context);
            }
        })
                .map(new Function<Long, Boolean>() {
                    @Override
                    public Boolean apply(Long lastSync) throws Exception {
                        if (lastSync > 0) {
                            // The sync period from SyncScheduler is taken as hours and converted
                            // to milliseconds. For example, a period of 12 gives 12*60*60*1000 =
                            // 43200000 ms, so a sync 10 hours ago counts as recent. The 60L keeps
                            // the product in long arithmetic.
                            return (System.currentTimeMillis() - lastSync) <= (SyncScheduler.getEpgSyncPeriod(context) * 60L * 60 * 1000);
                        } else {
                            return false;
                        }
                    }
                })
                .flatMap(new Function<Boolean, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(Boolean recentlySynced) throws Exception {
                        if (recentlySynced) {
                            long now = System.currentTimeMillis() / 1000L;
                            // Counts rows of any channel starting after now; a single one is
                            // enough to show that upcoming data still exists.
                            return getDataStore(context)
                                    .count(EPGRecord.class)
                                    .where(EPGRecordEntity.START.greaterThan(now))
                                    .orderBy(EPGRecordEntity.START)
                                    .get()
                                    .single()
                                    .map(new Function<Integer, Boolean>() {
                                        @Override
                                        public Boolean apply(Integer count) throws Exception {
                                            return count > 0;
                                        }
                                    });
                        }

                        // Not synced recently, so the count is skipped and the false result leads
                        // straight to a sync request.
                        return Single.just(false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean hasRecords) throws Exception {
                        // A sync is requested when the last sync is stale or missing, or when no
                        // upcoming rows remain. If the check itself errors, it is only logged and
                        // no sync is requested.
                        if (!hasRecords) {
                            SyncScheduler.requestEpgSync(context);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Timber.e(throwable, "epg check");
                    }
                });


    }
}
