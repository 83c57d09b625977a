/*
 * Keeps the sync settings in the 'tvchannels' preferences and turns them into WorkManager
 * requests. Periodic playlist and EPG requests are unique by name and flagged periodic, so their
 * workers apply the recent-sync gates. One-off requests are flagged non-periodic and wait one
 * second and for a network. rescheduleSyncs reads the stored periods and enqueues both periodic
 * works without replacing existing ones.
 */
package ua.calvatix.livechannels.sync;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import ua.calvatix.livechannels.utils.PlaylistUtils;

public class SyncScheduler {

    /**
     * Read by PlaylistSync, where 1 keeps playlist logos when present and any other value prefers
     * catalog images.
     */
    public static int getLogoSourceMode(Context context) {
        return context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE)
                .getInt("channel_logos_from_playlist_key", 0);
    }

    /**
     * Values below -1 and a null context are ignored, so -1 and 0 can be stored; both make
     * schedulePeriodicPlaylistSync and isPlaylistSyncDue do nothing.
     */
    public static void saveSyncPeriod(Context context, int period) {
        if (context == null || period < -1) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("bundle_key_sync_period", period);
        editor.apply();
    }

    /**
     * Does nothing for a period of 0 or less. With replace true, any existing
     * 'SyncPlaylistPeriodic' work is swapped for this one; with false, an existing work keeps its
     * old period.
     */
    public static void schedulePeriodicPlaylistSync(final Context context, final int period, final boolean replace) {
        if (period <= 0) {
            return;
        }

        // input marks the work as periodic
        Data.Builder builder = new Data.Builder();
        builder.putBoolean("periodic_work", true);
        Data input = builder.build();

        Timber.d("Setup periodic playlist sync (%d hours)", period);
        Constraints.Builder constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);

        // The flex window is half the period by integer division, so 24 hours gives 12 and 5 hours
        // gives 2; WorkManager places each run in that last part of the period.
        PeriodicWorkRequest work = new PeriodicWorkRequest
                .Builder(SyncChannelsWorker.class, period, TimeUnit.HOURS, period/2, TimeUnit.HOURS)
                .setConstraints(constraints.build())
                .setInputData(input)
                .build();
        WorkManager
                .getInstance(context)
                .enqueueUniquePeriodicWork("SyncPlaylistPeriodic", replace ? ExistingPeriodicWorkPolicy.REPLACE: ExistingPeriodicWorkPolicy.KEEP, work);
    }

    /**
     * Enqueues a one-off playlist sync under a unique name, replacing one that is still pending.
     * The flags travel as ints because SyncChannelsWorker reads them with getInt, and the
     * non-periodic mark means the two-minute gate does not apply.
     */
    public static void requestChannelsSync(Context context, boolean flushChannels, boolean reloadMeta) {
        Timber.d("Request channels sync");
        Data.Builder builder = new Data.Builder();
        builder.putBoolean("periodic_work", false);
        builder.putInt("sync_flush_channels", flushChannels ? 1 : 0);
        builder.putInt("sync_reload_channels_meta", reloadMeta ? 1 : 0);
        Data input = builder.build();

        Constraints.Builder constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);

        OneTimeWorkRequest request = new OneTimeWorkRequest
                .Builder(SyncChannelsWorker.class)
                .setInputData(input)
                .setInitialDelay(1L, TimeUnit.SECONDS)
                .setConstraints(constraints.build())
                .build();
        WorkManager
                .getInstance(context)
                .enqueueUniqueWork("ReSyncPlaylistWork", ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Negative periods are rejected, so a stored EPG period is 0 or more, and
     * schedulePeriodicEpgSync treats 0 as off.
     */
    public static void saveEpgSyncPeriod(Context context, int period) {
        if (context == null || period < 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("bundle_key_epg_sync_period", period);
        editor.apply();
    }

    /**
     * Mirrors the playlist version under 'SyncEPGPeriodic', but only a period of exactly 0 returns
     * early.
     */
    public static void schedulePeriodicEpgSync(final Context context, final int period, final boolean replace) {
        if (period == 0) {
            return;
        }

        // input marks the work as periodic
        Data.Builder builder = new Data.Builder();
        builder.putBoolean("periodic_work", true);
        Data input = builder.build();

        Timber.d("Setup periodic EPG sync (%d hours)", period);
        Constraints.Builder constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);

        PeriodicWorkRequest work = new PeriodicWorkRequest
                .Builder(SyncEPGWorker.class, period, TimeUnit.HOURS, period/2, TimeUnit.HOURS)
                .setConstraints(constraints.build())
                .setInputData(input)
                .build();
        WorkManager
                .getInstance(context)
                .enqueueUniquePeriodicWork("SyncEPGPeriodic", replace ? ExistingPeriodicWorkPolicy.REPLACE: ExistingPeriodicWorkPolicy.KEEP, work);
    }

    /**
     * Both playlist-source settings default to true when never stored.
     */
    public static boolean shouldUseNamesFromPlaylist(Context context) {
        return context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).getBoolean("channel_names_from_playlist", true);
    }

    public static boolean shouldUseCategoriesFromPlaylist(Context context) {
        return context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).getBoolean("channel_categories_from_playlist", true);
    }

    public static int getSyncPeriod(Context context) {
        if (context == null) {
            return 24;
        }
        return context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).getInt("bundle_key_sync_period", 24);
    }

    public static int getEpgSyncPeriod(Context context) {
        if (context == null) {
            return 48;
        }
        return context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).getInt("bundle_key_epg_sync_period", 48);
    }

    /**
     * Due only for a positive period whose length in milliseconds has passed since the last
     * channel sync; the long literal keeps the product from overflowing int. With 24 hours and a
     * last sync 25 hours ago the check passes, and with a last-sync value of 0 any positive period
     * is due.
     */
    public static boolean isPlaylistSyncDue(Context context) {
        int period = getSyncPeriod(context);
        long lastSync = PlaylistUtils.getLastChannelsSync(context);

        return (period > 0 && System.currentTimeMillis() - period * 3600000L > lastSync);
    }

    /**
     * Uses KEEP, so a request made while another 'SyncEPG' work is pending is dropped, whereas the
     * channel request replaces the pending one.
     */
    public static void requestEpgSync(Context context) {
        Timber.d("Request epg sync");
        Data.Builder builder = new Data.Builder();
        builder.putBoolean("periodic_work", false);

        Data input = builder.build();
        Constraints.Builder constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);

        OneTimeWorkRequest request = new OneTimeWorkRequest
                .Builder(SyncEPGWorker.class)
                .setInputData(input)
                .setInitialDelay(1L, TimeUnit.SECONDS)
                .setConstraints(constraints.build())
                .build();
        WorkManager
                .getInstance(context)
                .enqueueUniqueWork("SyncEPG", ExistingWorkPolicy.KEEP, request);
    }

    /**
     * KEEP on both calls means a period changed since the works were enqueued is not applied here;
     * only the schedule methods with replace true apply a new period.
     */
    public static void rescheduleSyncs(Context context) {
        // set EPG sync period
        SyncScheduler.schedulePeriodicEpgSync(context, SyncScheduler.getEpgSyncPeriod(context), false);

        // set Playlist sync period
        SyncScheduler.schedulePeriodicPlaylistSync(context, SyncScheduler.getSyncPeriod(context), false);
    }
}
