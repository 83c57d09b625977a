package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.r;
import androidx.leanback.widget.s;
import androidx.leanback.widget.x;
import androidx.lifecycle.o;
import androidx.work.WorkInfo;
import androidx.work.p;

import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.sync.SyncScheduler;

/**
 * Shown while a channel sync runs. It then toasts the updated count, reschedules syncs and
 * finishes the activity with RESULT_OK.
 */
public class SyncProgressFragment extends BaseSetupFragment {
    public static final String KEY_SYNC_CHANNELS_META = "sync_reload_channels_meta";
    public static final String KEY_FLUSH_CHANNELS = "sync_flush_channels";

    private boolean syncStarted = false;

    @Override
    public void a(List<s> actions, Bundle savedInstanceState) {
        s ga = new s.a(h())
                .c(b(R.string.syncing_progress_title))
                .f(true)
                .b();
        actions.add(ga);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Follows the WorkInfo list for "ReSyncPlaylistWork", tied to this fragment; only the
        // first entry is examined.
        p.a(h()).a(
                "ReSyncPlaylistWork").a(this,
                new o<List<WorkInfo>>() {
                    private boolean completed = false;
                    @Override
                    public void a(List<WorkInfo> works) {
                        if (works == null || works.size() == 0)
                            return;
                        WorkInfo work = works.get(0);
                        h.a.a.a("Channels Sync WorkStatus %s", work.b().toString());
                        // Updates keep arriving after completion. The flag makes onSyncCompleted
                        // run once, since it finishes the activity.
                        if (completed)
                            return;
                        if (work.b().f()) {
                            // The updated channel count, 0 when the key is absent.
                            onSyncCompleted(
                                    work.a().a("bundle_key_sync_result", 0));
                            completed = true;
                        }
                    }
                });
    }

    private void onSyncCompleted(int updated) {
        h.a.a.a("Channels Sync Completed %d", updated);
        Toast.makeText(h(),
                a(R.string.setup_info_channels_updated,
                        Integer.toString(updated)),
                Toast.LENGTH_SHORT).show();
        SyncScheduler.rescheduleSyncs(h());
        h().setResult(Activity.RESULT_OK);
        h().finish();
    }

    @Override
    public r.a n(Bundle savedInstanceState) {
        Drawable icon = h().getDrawable(R.drawable.ic_live_tv);
        return new r.a(b(R.string.syncing_title),
                b(R.string.syncing_desc), b(R.string.app_name), icon);
    }

    @Override
    public int z0() {
        return R.style.Theme_Wizard_Setup_NoSelector;
    }

    @Override
    public x v0() {
        return new x() {
            @Override
            public int j() {
                return R.layout.setup_progress;
            }
        };
    }

    @Override
    public void Z() {
        super.Z();
        // Repeated Z() calls start at most one sync per instance.
        if (!syncStarted)
            startSync();
    }

    private void startSync() {
        syncStarted = true;

        // Both flags default to false when absent, and ChannelSettingsFragment never sets the
        // flush flag.
        SyncScheduler.requestChannelsSync(h(),
                m().getBoolean(KEY_FLUSH_CHANNELS, false),
                m().getBoolean(KEY_SYNC_CHANNELS_META, false));
    }
}
