/*
 * Runs an EPG download as WorkManager work, reading only the periodic flag from the input data.
 * Periodic runs within five minutes of the last EPG sync are skipped. Otherwise
 * EpgRepository.downloadEpg does the work, and its boolean decides the result.
 */
package ua.calvatix.livechannels.sync;

import android.content.Context;

import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

import timber.log.Timber;

import ua.calvatix.livechannels.model.EpgRepository;

public class SyncEPGWorker extends RxWorker {

    public SyncEPGWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private synchronized Callable<Boolean> createEpgCallable(final Context context, final boolean periodic) {
        return new Callable<Boolean>() {

            @Override
            public Boolean call() {
                boolean synced = false;
                boolean shouldSync = false;
                long lastSync = EpgRepository.getLastEpgSync(context);
                // periodic runs are skipped when the last sync was less than five minutes ago
                if (!periodic || lastSync <= 0 || System.currentTimeMillis() - lastSync >= 5 * 1000 * 60) {
                    shouldSync = true;
                }
                if (!shouldSync) {
                    return synced;
                }

                Timber.d("SYNC epg started %s", periodic ? "periodic" : "");
                synced = EpgRepository.downloadEpg(context);

                return synced;
            }
        };
    }

    @Override
    public Single<Result> createWork() {
        final boolean periodic = getInputData().getBoolean("periodic_work", false);

        // An exception from the callable turns into false. False, whether from a skip or a failed
        // download, gives a failed result with no output data.
        return Single.fromCallable(createEpgCallable(getApplicationContext(), periodic))
                .onErrorReturnItem(false)
                .map(new Function<Boolean, Result>() {

                    @Override
                    public Result apply(Boolean synced) throws Exception {
                        Timber.d("finished SyncEPGWorker %s", periodic ? "periodic" : "");

                        if (synced) {
                            return Result.success();
                        }
                        return Result.failure();
                    }
                });
    }
}
