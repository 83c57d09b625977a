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

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.sync.SyncScheduler;
import ua.calvatix.livechannels.utils.PlaylistUtils;

/**
 * Sets the EPG sync interval and starts a manual sync. The interval is stored in hours, and 0
 * means manual only.
 */
public class EpgSyncFragment extends BaseSetupFragment {

    private boolean needsReload = false;

    /**
     * Only requests a sync. The toast appears when the request is made, not when the sync
     * finishes.
     */
    private void startEpgSync() {
        SyncScheduler.requestEpgSync(h());
        Toast.makeText(h(), R.string.epg_sync_started_msg, Toast.LENGTH_LONG).show();
    }

    private void addIntervalActions(List<GuidedAction> actions) {
        int currentInterval = SyncScheduler.getEpgSyncPeriod(h());
        List<GuidedAction> subActions = new ArrayList<>();
        // Only these five choices are listed. h maps 510 to 0 and 41 to 44 to 3, 6, 12 and 24
        // hours.
        addCheckedAction(h(), subActions, 510, b(R.string.sync_interval_manual), "", currentInterval == 0);
        addCheckedAction(h(), subActions, 41, A().getQuantityString(R.plurals.hours_count, 3, 3), "", currentInterval == 3);
        addCheckedAction(h(), subActions, 42, A().getQuantityString(R.plurals.hours_count, 6, 6), "", currentInterval == 6);
        addCheckedAction(h(), subActions, 43, A().getQuantityString(R.plurals.hours_count, 12, 12), "", currentInterval == 12);
        addCheckedAction(h(), subActions, 44, A().getQuantityString(R.plurals.days_count, 1, 1), "", currentInterval == 24);

        addActionWithSubActions(h(), actions, 40, b(R.string.setup_sync_interval), intervalLabel(currentInterval), subActions);
    }

    /**
     * 0 gives the manual label, under 24 is shown in hours, and anything else in whole days by
     * integer division. So 48 shows 2 days and 36 shows 1 day.
     */
    private String intervalLabel(int interval) {
        if (interval == 0) {
            return b(R.string.sync_interval_manual);
        } else if (interval < 24) {
            return A().getQuantityString(R.plurals.hours_count, interval, interval);
        } else {
            return A().getQuantityString(R.plurals.days_count, interval / 24, interval / 24);
        }
    }

    /**
     * Saves the period and starts one sync at once. The periodic schedule is updated later in a0
     * and not here.
     */
    private void applySyncInterval(int period) {
        SyncScheduler.saveEpgSyncPeriod(h(), period);
        startEpgSync();
        needsReload = true;
    }

    @Override
    public void a(List<GuidedAction> actions, Bundle savedInstanceState) {
        addIntervalActions(actions);

        String playlistUrl = PlaylistUtils.getSelectedPlaylistUri(h());

        actions.add(new GuidedAction.Builder(h())
                .a(20L)
                .c(b(R.string.setup_sync_epg))
                .a(b(R.string.setup_update_channels_desc))
                .d(!TextUtils.isEmpty(playlistUrl))
                .b());
    }

    /**
     * Reschedules only if an interval was picked while this step was shown, using the last saved
     * period.
     */
    @Override
    public void a0() {
        if (needsReload) {
            SyncScheduler.schedulePeriodicEpgSync(h(), SyncScheduler.getEpgSyncPeriod(h()), true);
        }

        super.a0();
    }

    @Override
    public void d(GuidedAction action) {
        int actionId = (int) action.b();
        switch (actionId) {
            case 1:
                h().setResult(Activity.RESULT_CANCELED);
                h().finish();
                break;
            case 20:
                startEpgSync();
                break;
            default:
                h.a.a.c("Action is not defined");
                break;
        }
    }

    @Override
    public boolean h(GuidedAction action) {
        // Any id not in this table goes straight to super and leaves the saved interval alone.
        // Picking manual (510) still saves 0 and starts one sync.
        int period = 0;
        if (action.b() == 41) {
            period = 3;
        } else if (action.b() == 42) {
            period = 6;
        } else if (action.b() == 43) {
            period = 12;
        } else if (action.b() == 44) {
            period = 24;
        } else if (action.b() == 45) {
            period = 48;
        } else if (action.b() == 46) {
            period = 72;
        } else if (action.b() == 47) {
            period = 96;
        } else if (action.b() == 48) {
            period = 120;
        } else if (action.b() == 49) {
            period = 168;
        } else if (action.b() == 510) {
            period = 0;
        } else {
            return super.h(action);
        }

        applySyncInterval(period);
        return super.h(action);
    }

    @Override
    public GuidanceStylist.Guidance n(Bundle savedInstanceState) {
        String title = b(R.string.epg_settings_caption);
        String description = b(R.string.settings_title);
        Drawable icon = h().getDrawable(R.drawable.ic_live_tv);
        return new GuidanceStylist.Guidance(title, description, b(R.string.app_name), icon);
    }
}
