/*
 * Runs a playlist sync as WorkManager work. The input data says whether the run is periodic and
 * whether to force a reload or skip the hash check. A callable performs the sync through
 * PlaylistUpdater, and the resulting channel count becomes the work result. Periodic runs that
 * come soon after the last sync do nothing.
 */
package ua.calvatix.livechannels.sync;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

import timber.log.Timber;

import ua.calvatix.livechannels.utils.PlaylistUtils;

public class SyncChannelsWorker extends RxWorker {

    public SyncChannelsWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private synchronized Callable<Integer> createSyncCallable(final Context context, final boolean periodic, final boolean flushChannels, final boolean reloadMeta) {
        return new Callable<Integer>() {

            @Override
            public Integer call() {
                int result = 0;
                boolean shouldSync = false;
                long lastSync = PlaylistUtils.getLastChannelsSync(context);
                // periodic runs are skipped when the last sync was less than two minutes ago
                if (!periodic || lastSync <= 0 || System.currentTimeMillis() - lastSync >= 2 * 1000 * 60) {
                    shouldSync = true;
                }
                if (!shouldSync) {
                    return result;
                }

                Timber.d("SYNC channels started %s", periodic ? "periodic" : "");
                String playlistUri = PlaylistUtils.getSelectedPlaylistUri(context);
                Timber.d("updating playlist: %s", TextUtils.isEmpty(playlistUri) ? "" : playlistUri);
                PlaylistUpdater playlistUpdater = new PlaylistUpdater(context, Uri.parse(playlistUri));
                playlistUpdater.setForceReload(flushChannels);
                playlistUpdater.setSkipHashCheck(reloadMeta);
                result = playlistUpdater.updatePlaylist();

                return result;
            }
        };
    }

    @Override
    public Single<Result> createWork() {
        // The flags arrive as ints 1 or 0, matching how SyncScheduler.requestChannelsSync packs
        // them; periodic work carries only the boolean, so both flags are off there.
        boolean flushChannels = getInputData().getInt("sync_flush_channels", 0) == 1;
        boolean reloadMeta = getInputData().getInt("sync_reload_channels_meta", 0) == 1;
        final boolean periodic = getInputData().getBoolean("periodic_work", false);

        // Any exception from the callable becomes a count of 0. The count is returned in the
        // output data, and only a positive count gives success, so a skipped run or an unchanged
        // playlist is reported as failure.
        return Single.fromCallable(createSyncCallable(getApplicationContext(), periodic, flushChannels, reloadMeta))
                .onErrorReturnItem(0)
                .map(new Function<Integer, Result>() {

                    @Override
                    public Result apply(Integer syncResult) throws Exception {
                        Timber.d("finished SyncChannelsWorker %s", periodic ? "periodic" : "");

                        Data.Builder builder = new Data.Builder();
                        builder.putInt("bundle_key_sync_result", syncResult);
                        Data output = builder.build();
                        if (syncResult > 0) {
                            return Result.success(output);
                        }
                        return Result.failure(output);
                    }
                });
    }
}
