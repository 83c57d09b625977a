/*
 * Application entry point that, on process start, asks SyncScheduler to reschedule sync work and
 * then installs a Timber tree that forwards log output to Firebase Crashlytics. WorkManager gets a
 * default configuration through Configuration.Provider.
 */
package ua.calvatix.livechannels;

import android.app.Application;
import android.util.Log;

import androidx.work.Configuration;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

import ua.calvatix.livechannels.sync.SyncScheduler;

public class TVApp extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();

        SyncScheduler.rescheduleSyncs(getApplicationContext());

        Timber.plant(new CrashlyticsTree());
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    private static class CrashlyticsTree extends Timber.Tree {
        @Override
        protected void log(final int priority, final String tag, final String message, final Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }
            FirebaseCrashlytics.getInstance().log(message);

            if (t != null) {
                FirebaseCrashlytics.getInstance().recordException(t);
            } else if (priority > Log.WARN) {
                FirebaseCrashlytics.getInstance().recordException(new Throwable(message));
            }
        }
    }
}
