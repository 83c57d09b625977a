/*
 * Shows a progress step that asks SyncScheduler for one channel sync and closes the activity once
 * the unique work named "ReSyncPlaylistWork" reaches a finished state. onCreate() registers a
 * WorkManager observer, and onStart() then calls startSync(), which passes the flush and metadata
 * flags from the arguments to requestChannelsSync(). On the first finished state the observer
 * calls onSyncCompleted(). That method shows a toast with the updated count, reschedules syncs and
 * finishes the activity with RESULT_OK.
 */
package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import timber.log.Timber;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.sync.SyncScheduler;

public class SyncProgressFragment extends BaseSetupFragment {
    /**
     * Both keys are read with a default of false in startSync(), and
     * ChannelSettingsFragment.openSyncProgress() sets KEY_SYNC_CHANNELS_META.
     */
    public static final String KEY_SYNC_CHANNELS_META = "sync_reload_channels_meta";
    public static final String KEY_FLUSH_CHANNELS = "sync_flush_channels";

    private boolean syncStarted = false;

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // A single info-only row with no id, which the custom stylist below draws with the
        // progress layout.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.syncing_progress_title))
                .infoOnly(true)
                .build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate(), before onStart() requests the sync, and bound to this
        // fragment's lifecycle, so updates arrive only while it is started.
        WorkManager.getInstance(getActivity()).getWorkInfosForUniqueWorkLiveData(
                "ReSyncPlaylistWork").observe(this,
                new Observer<List<WorkInfo>>() {
                    private boolean completed = false;
                    @Override
                    public void onChanged(List<WorkInfo> works) {
                        // A null or empty list means no work exists under that name yet, so the
                        // observer waits for the next update.
                        if (works == null || works.size() == 0)
                            return;
                        // Only the first entry of the unique-work list is examined.
                        WorkInfo work = works.get(0);
                        Timber.d("Channels Sync WorkStatus %s", work.getState().toString());
                        if (completed)
                            return;
                        // isFinished() is true for succeeded, failed and cancelled states, so any
                        // ending closes this screen, and completed keeps onSyncCompleted() to one
                        // call.
                        if (work.getState().isFinished()) {
                            onSyncCompleted(
                                    work.getOutputData().getInt("bundle_key_sync_result", 0));
                            completed = true;
                        }
                    }
                });
    }

    private void onSyncCompleted(int updated) {
        Timber.d("Channels Sync Completed %d", updated);
        Toast.makeText(getActivity(),
                getString(R.string.setup_info_channels_updated,
                        Integer.toString(updated)),
                Toast.LENGTH_SHORT).show();
        // Periodic syncs are rescheduled before the activity finishes with RESULT_OK.
        SyncScheduler.rescheduleSyncs(getActivity());
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Drawable icon = getActivity().getDrawable(R.drawable.ic_live_tv);
        return new GuidanceStylist.Guidance(getString(R.string.syncing_title),
                getString(R.string.syncing_desc), getString(R.string.app_name), icon);
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Wizard_Setup_NoSelector;
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Replaces the item layout, so the single row is drawn as setup_progress instead of a
        // normal action.
        return new GuidedActionsStylist() {
            @Override
            public int onProvideItemLayoutId() {
                return R.layout.setup_progress;
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeated onStart() calls start at most one sync per instance.
        if (!syncStarted)
            startSync();
    }

    private void startSync() {
        syncStarted = true;

        // The arguments go in the order flush, then metadata reload, and both default to false
        // when absent.
        SyncScheduler.requestChannelsSync(getActivity(),
                getArguments().getBoolean(KEY_FLUSH_CHANNELS, false),
                getArguments().getBoolean(KEY_SYNC_CHANNELS_META, false));
    }
}
