/*
 * Settings step for program guide sync. It offers an expandable interval choice and a button that
 * starts a sync at once. Picking an interval saves it through SyncScheduler and starts an
 * immediate sync, while intervalChanged defers rescheduling the periodic job until onStop, which
 * reads the saved period back. The sync button is disabled while no playlist is selected.
 */
package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.sync.SyncScheduler;
import ua.calvatix.livechannels.utils.PlaylistUtils;

public class EpgSyncFragment extends BaseSetupFragment {

    /**
     * Set by applySyncInterval and read in onStop. Nothing resets it, so once set it stays true
     * for the life of the fragment.
     */
    private boolean intervalChanged = false;

    /**
     * Both the sync button and every interval change go through this method, so each one shows the
     * same toast.
     */
    private void startEpgSync() {
        SyncScheduler.requestEpgSync(getActivity());
        Toast.makeText(getActivity(), R.string.epg_sync_started_msg, Toast.LENGTH_LONG).show();
    }

    private void addIntervalActions(List<GuidedAction> actions) {
        // The stored period is in hours, with 0 meaning manual. It decides which sub-action starts
        // checked and what the row's description says.
        int currentInterval = SyncScheduler.getEpgSyncPeriod(getActivity());
        List<GuidedAction> subActions = new ArrayList<>();
        // Only these five choices are listed. onSubGuidedActionClicked maps 510 to 0 and 41 to 44 to 3, 6, 12 and 24
        // hours.
        addCheckedAction(getActivity(), subActions, 510, getString(R.string.sync_interval_manual), "", currentInterval == 0);
        addCheckedAction(getActivity(), subActions, 41, getResources().getQuantityString(R.plurals.hours_count, 3, 3), "", currentInterval == 3);
        addCheckedAction(getActivity(), subActions, 42, getResources().getQuantityString(R.plurals.hours_count, 6, 6), "", currentInterval == 6);
        addCheckedAction(getActivity(), subActions, 43, getResources().getQuantityString(R.plurals.hours_count, 12, 12), "", currentInterval == 12);
        addCheckedAction(getActivity(), subActions, 44, getResources().getQuantityString(R.plurals.days_count, 1, 1), "", currentInterval == 24);

        // Row id 40 is not a case in onGuidedActionClicked, because its entries are handled by
        // onSubGuidedActionClicked.
        addActionWithSubActions(getActivity(), actions, 40, getString(R.string.setup_sync_interval), intervalLabel(currentInterval), subActions);
    }

    /**
     * Values from 1 to 23 are labelled as hours, for example 12 gives 12 hours. Values of 24 and
     * above are labelled in whole days by integer division, for example 24 gives 1 day and 72
     * gives 3 days.
     */
    private String intervalLabel(int interval) {
        if (interval == 0) {
            return getString(R.string.sync_interval_manual);
        } else if (interval < 24) {
            return getResources().getQuantityString(R.plurals.hours_count, interval, interval);
        } else {
            return getResources().getQuantityString(R.plurals.days_count, interval / 24, interval / 24);
        }
    }

    /**
     * Saves the period and starts one sync at once. The periodic schedule is updated later in onStop
     * and not here.
     */
    private void applySyncInterval(int period) {
        SyncScheduler.saveEpgSyncPeriod(getActivity(), period);
        startEpgSync();
        intervalChanged = true;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        addIntervalActions(actions);

        String playlistUrl = PlaylistUtils.getSelectedPlaylistUri(getActivity());

        // Built directly rather than through addAction so that enabled can depend on the stored
        // playlist URL. TextUtils.isEmpty treats both null and empty as no playlist, which
        // disables the button.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(20L)
                .title(getString(R.string.setup_sync_epg))
                .description(getString(R.string.setup_update_channels_desc))
                .enabled(!TextUtils.isEmpty(playlistUrl))
                .build());
    }

    @Override
    public void onStop() {
        if (intervalChanged) {
            // The periodic job is rescheduled only when the interval changed. It uses the value
            // saved by applySyncInterval and runs before super.onStop.
            SyncScheduler.schedulePeriodicEpgSync(getActivity(), SyncScheduler.getEpgSyncPeriod(getActivity()), true);
        }

        super.onStop();
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int actionId = (int) action.getId();
        switch (actionId) {
            case 1:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            case 20:
                startEpgSync();
                break;
            default:
                Timber.w("Action is not defined");
                break;
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Each known id sets the period in hours, and an unknown id returns early so nothing is
        // saved or synced. For example, id 43 sets 12, which is saved, a sync starts, and onStop
        // reschedules with 12.
        int period = 0;
        if (action.getId() == 41) {
            period = 3;
        } else if (action.getId() == 42) {
            period = 6;
        } else if (action.getId() == 43) {
            period = 12;
        } else if (action.getId() == 44) {
            period = 24;
        } else if (action.getId() == 45) {
            period = 48;
        } else if (action.getId() == 46) {
            period = 72;
        } else if (action.getId() == 47) {
            period = 96;
        } else if (action.getId() == 48) {
            period = 120;
        } else if (action.getId() == 49) {
            period = 168;
        } else if (action.getId() == 510) {
            period = 0;
        } else {
            return super.onSubGuidedActionClicked(action);
        }

        // Reached only for matched ids, including 510, which stores 0 for manual.
        applySyncInterval(period);
        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.epg_settings_caption);
        String description = getString(R.string.settings_title);
        Drawable icon = getActivity().getDrawable(R.drawable.ic_live_tv);
        return new GuidanceStylist.Guidance(title, description, getString(R.string.app_name), icon);
    }
}
