package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.widget.r;
import androidx.leanback.widget.s;

import java.util.ArrayList;
import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.sync.SyncScheduler;
import ua.calvatix.livechannels.utils.ChannelSortUtils;
import ua.calvatix.livechannels.utils.PlaylistUtils;

/**
 * Channel-list settings screen. Each choice is saved as soon as it is picked. Changes to names,
 * categories, sorting or logos set pendingChanges. A sync interval pick sets syncRequested. a0()
 * acts on both flags.
 */
public class ChannelSettingsFragment extends BaseSetupFragment {
    /**
     * All action ids share one space in this fragment. d() and h() dispatch on them after a
     * long-to-int cast, so every value must stay distinct and within int range.
     */
    private static final int ACTION_CANCEL = 1;
    private static final int ACTION_CHOOSE_ISP_CHANNELS = 4;
    private static final int ACTION_CHOOSE_CUSTOM_CHANNELS = 5;
    private static final int ACTION_SELECTED_PLAYLIST = 11;
    private static final int ACTION_SYNC_INTERVAL_NEVER = 510;
    private static final int ACTION_SYNC_INTERVAL_AUTO = 511;

    private static final int ACTION_CHANNEL_NAMES = 30;
    private static final int ACTION_CHANNEL_NAMES_EPG = 31;
    private static final int ACTION_CHANNEL_NAMES_PLAYLIST = 32;

    private static final int ACTION_CHANNEL_CATEGORIES = 50;
    private static final int ACTION_CHANNEL_CATEGORIES_EPG = 51;
    private static final int ACTION_CHANNEL_CATEGORIES_PLAYLIST = 52;

    private static final int ACTION_CHANNEL_LOGOS = 70;
    private static final int ACTION_CHANNEL_LOGOS_EPG = 71;
    private static final int ACTION_CHANNEL_LOGOS_PLAYLIST = 72;
    private static final int ACTION_CHANNEL_LOGOS_HIDE = 73;

    private static final int ACTION_CHANNELS_SORTING = 60;
    private static final int ACTION_CHANNELS_SORTING_DEFAULT = 61;
    private static final int ACTION_CHANNELS_SORTING_NAME = 62;
    private static final int ACTION_CHANNELS_SORTING_DEFAULT_GROUP = 63;
    private static final int ACTION_CHANNELS_SORTING_NAME_GROUP = 64;

    private static final int ACTION_SYNC_INTERVAL = 40;
    private static final int ACTION_SYNC_INTERVAL_3H = 41;
    private static final int ACTION_SYNC_INTERVAL_6H = 42;
    private static final int ACTION_SYNC_INTERVAL_12H = 43;
    private static final int ACTION_SYNC_INTERVAL_1D = 44;
    private static final int ACTION_SYNC_INTERVAL_2D = 45;
    private static final int ACTION_SYNC_INTERVAL_3D = 46;
    private static final int ACTION_SYNC_INTERVAL_4D = 47;
    private static final int ACTION_SYNC_INTERVAL_5D = 48;
    private static final int ACTION_SYNC_INTERVAL_7D = 49;

    private static final int ACTION_SYNC_NOW = 20;

    /* Logo source modes as stored in preferences */
    private static final int CHANNEL_LOGOS_HIDE = 0;
    private static final int CHANNEL_LOGOS_PLAYLIST = 1;
    private static final int CHANNEL_LOGOS_EPG = 2;

    /* Channel sort orders */
    private static final int CHANNELS_ORDER_DEFAULT = 0;
    private static final int CHANNELS_ORDER_BY_NAME = 1;
    private static final int CHANNELS_ORDER_DEFAULT_GROUP = 2;
    private static final int CHANNELS_ORDER_BY_NAME_GROUP = 3;

    /**
     * Set by registerBackCallback. It is cleared either when the back callback opens the sync
     * screen or when a0() requests a sync, so only one of the two runs per batch of changes.
     */
    private boolean pendingChanges = false;
    /**
     * Set by any interval pick, even one that repeats the stored value. It is never cleared, so
     * a0() reschedules once any interval was picked on this screen.
     */
    private boolean syncRequested = false;

    private androidx.activity.b backCallback;

    @Override
    public r.a n(Bundle savedInstanceState) {
        String title = b(R.string.setup_channels_list_title);
        String breadcrumb = b(R.string.settings_title);
        Drawable icon = h().getDrawable(R.drawable.ic_subscriptions);
        return new r.a(title, breadcrumb, b(R.string.app_name), icon);
    }

    @Override
    public void a(List<s> actions, Bundle savedInstanceState) {

        actions.add(new s.a(h())
                .a((long) ACTION_CHOOSE_ISP_CHANNELS)
                .c(b(R.string.setup_channels_list_choose_isp))
                .a(b(R.string.setup_channels_list_choose_isp_desc))
                .e(true)
                .b());

        actions.add(new s.a(h())
                .a((long) ACTION_CHOOSE_CUSTOM_CHANNELS)
                .c(b(R.string.setup_channels_list_choose_custom))
                .a(b(R.string.setup_channels_list_choose_custom_desc))
                .e(true)
                .b());

        // Empty when no playlist URI is stored; otherwise "title: uri" or the URI alone.
        String selectedPlaylist = getPlaylistSummary();
        addInactiveAction(h(), actions, ACTION_SELECTED_PLAYLIST,
                b(R.string.setup_channels_selected_playlist_title),
                selectedPlaylist);

        addSyncIntervalActions(actions);

        addChannelSortingActions(actions);

        String playlistUri = PlaylistUtils.getSelectedPlaylistUri(h());
        // Enabled only when a playlist URI is selected.
        actions.add(new s.a(h())
                .a((long) ACTION_SYNC_NOW)
                .c(b(R.string.setup_update_channels))
                .a(b(R.string.setup_update_channels_desc))
                .d(!TextUtils.isEmpty(playlistUri))
                .b());

        /* Names */
        boolean selected = SyncScheduler.shouldUseNamesFromPlaylist(h());

        // Exactly one of the two entries is checked, both read from one stored boolean; EPG is
        // checked when it is false.
        ArrayList<s> subNameActions = new ArrayList<>();
        addCheckedAction(h(), subNameActions, ACTION_CHANNEL_NAMES_EPG,
                b(R.string.setup_channel_names_epg),
                "", !selected);
        addCheckedAction(h(), subNameActions, ACTION_CHANNEL_NAMES_PLAYLIST,
                b(R.string.setup_channel_names_playlist),
                "", selected);

        addActionWithSubActions(h(), actions, ACTION_CHANNEL_NAMES,
                b(R.string.setup_channel_names),
                b(selected ?
                        R.string.setup_channel_names_playlist :
                        R.string.setup_channel_names_epg),
                subNameActions);

        /* Categories */
        boolean categoriesSelected = SyncScheduler.shouldUseCategoriesFromPlaylist(h());

        ArrayList<s> subCatActions = new ArrayList<>();
        addCheckedAction(h(), subCatActions, ACTION_CHANNEL_CATEGORIES_EPG,
                b(R.string.setup_channel_categories_epg),
                "", !categoriesSelected);
        addCheckedAction(h(), subCatActions, ACTION_CHANNEL_CATEGORIES_PLAYLIST,
                b(R.string.setup_channel_categories_playlist),
                "", categoriesSelected);

        addActionWithSubActions(h(), actions, ACTION_CHANNEL_CATEGORIES,
                b(R.string.setup_channel_categories),
                b(categoriesSelected ?
                        R.string.setup_channel_categories_playlist :
                        R.string.setup_channel_categories_epg),
                subCatActions);

        /* Logos */
        int channelsLogoSource = SyncScheduler.getLogoSourceMode(h());

        // A stored mode outside 0..2 leaves no entry checked, while getLogosSummary still reports
        // Hide.
        ArrayList<s> subLogoActions = new ArrayList<>();
        addCheckedAction(h(), subLogoActions, ACTION_CHANNEL_LOGOS_HIDE,
                b(R.string.setup_channel_logos_hide),
                "", channelsLogoSource == CHANNEL_LOGOS_HIDE);

        addCheckedAction(h(), subLogoActions, ACTION_CHANNEL_LOGOS_EPG,
                b(R.string.setup_channel_logos_epg),
                "", channelsLogoSource == CHANNEL_LOGOS_EPG);

        addCheckedAction(h(), subLogoActions, ACTION_CHANNEL_LOGOS_PLAYLIST,
                b(R.string.setup_channel_logos_playlist),
                "", channelsLogoSource == CHANNEL_LOGOS_PLAYLIST);

        addActionWithSubActions(h(), actions, ACTION_CHANNEL_LOGOS,
                b(R.string.setup_channel_logos),
                getLogosSummary(),
                subLogoActions);
    }

    @Override
    public void a0() {
        // Reschedules with the saved period in hours (-1 auto, 0 never), only if an interval was
        // picked here.
        if (syncRequested)
            SyncScheduler.schedulePeriodicPlaylistSync(h(), SyncScheduler.getSyncPeriod(h()), true);
        // Reached when back never fired the callback, which would have cleared the flag. Saved
        // changes still get one channel sync, with flush false and metadata reload true, the same
        // flags the back path passes through SyncProgressFragment.
        if (pendingChanges) {
            SyncScheduler.requestChannelsSync(h(), false, true);
            pendingChanges = false;
        }
        super.a0();
    }

    @Override
    public void d(final s action) {
        // Ids were set as longs in a(); the cast loses nothing while they stay within int range.
        int id = (int) action.b();

        switch (id) {
            case ACTION_CHOOSE_CUSTOM_CHANNELS:
                openCustomChannels();
                break;
            case ACTION_CHOOSE_ISP_CHANNELS:
                openIspChannels();
                break;
            case ACTION_SYNC_NOW:
                // Plain resync without metadata reload; option changes reach
                // openSyncProgress(true) through the back callback instead.
                openSyncProgress(false);
                break;
            case ACTION_CANCEL:
                h().setResult(Activity.RESULT_CANCELED);
                h().finish();
                break;
            default:
                h.a.a.c("Action is not defined");
        }
    }

    @Override
    public boolean h(s action) {
        // Intervals are saved in hours: 2 days is 48, 7 days is 24*7 = 168, 0 means never and -1
        // auto. The checked state in addSyncIntervalActions compares the same hour values.
        if (action.b() == ACTION_SYNC_INTERVAL_3H) {
            saveSyncInterval(3);
        } else if (action.b() == ACTION_SYNC_INTERVAL_6H) {
            saveSyncInterval(6);
        } else if (action.b() == ACTION_SYNC_INTERVAL_12H) {
            saveSyncInterval(12);
        } else if (action.b() == ACTION_SYNC_INTERVAL_1D) {
            saveSyncInterval(24);
        } else if (action.b() == ACTION_SYNC_INTERVAL_2D) {
            saveSyncInterval(48);
        } else if (action.b() == ACTION_SYNC_INTERVAL_3D) {
            saveSyncInterval(72);
        } else if (action.b() == ACTION_SYNC_INTERVAL_4D) {
            saveSyncInterval(24*4);
        } else if (action.b() == ACTION_SYNC_INTERVAL_5D) {
            saveSyncInterval(24*5);
        } else if (action.b() == ACTION_SYNC_INTERVAL_7D) {
            saveSyncInterval(24*7);
        } else if (action.b() == ACTION_SYNC_INTERVAL_NEVER) {
            saveSyncInterval(0);
        } else if (action.b() == ACTION_SYNC_INTERVAL_AUTO) {
            saveSyncInterval(-1);
        } else if (action.b() == ACTION_CHANNELS_SORTING_DEFAULT) {
            saveSortingMode(0);
        } else if (action.b() == ACTION_CHANNELS_SORTING_NAME) {
            saveSortingMode(1);
        } else if (action.b() == ACTION_CHANNELS_SORTING_NAME_GROUP) {
            saveSortingMode(3);
        } else if (action.b() == ACTION_CHANNELS_SORTING_DEFAULT_GROUP) {
            saveSortingMode(2);
        } else if (action.b() == ACTION_CHANNEL_NAMES_EPG) {
            saveNamesFromPlaylist(false);
        } else if (action.b() == ACTION_CHANNEL_NAMES_PLAYLIST) {
            saveNamesFromPlaylist(true);
        } else if (action.b() == ACTION_CHANNEL_LOGOS_HIDE) {
            saveLogosSource(CHANNEL_LOGOS_HIDE);
        } else if (action.b() == ACTION_CHANNEL_LOGOS_EPG) {
            saveLogosSource(CHANNEL_LOGOS_EPG);
        } else if (action.b() == ACTION_CHANNEL_LOGOS_PLAYLIST) {
            saveLogosSource(CHANNEL_LOGOS_PLAYLIST);
        } else if (action.b() == ACTION_CHANNEL_CATEGORIES_EPG) {
            saveCategoriesFromPlaylist(false);
        } else if (action.b() == ACTION_CHANNEL_CATEGORIES_PLAYLIST) {
            saveCategoriesFromPlaylist(true);
        }

        return super.h(action);
    }

    /**
     * A stored hour value that matches no entry leaves none checked, but the summary still names
     * it through getSyncIntervalName.
     */
    private void addSyncIntervalActions(List<s> actions) {
        int currentPeriod = SyncScheduler.getSyncPeriod(h());

        ArrayList<s> subActions = new ArrayList<>();

        addCheckedAction(h(), subActions, ACTION_SYNC_INTERVAL_AUTO,
                b(R.string.sync_interval_auto), "",
                currentPeriod == -1);

        addCheckedAction(h(), subActions, ACTION_SYNC_INTERVAL_NEVER,
                b(R.string.sync_interval_manual), "",
                currentPeriod == 0);

        addCheckedAction(h(), subActions, ACTION_SYNC_INTERVAL_3H,
                A().getQuantityString(R.plurals.hours_count, 3, 3), "",
                currentPeriod == 3);

        addCheckedAction(h(), subActions, ACTION_SYNC_INTERVAL_6H,
                A().getQuantityString(R.plurals.hours_count, 6, 6), "",
                currentPeriod == 6);
        addCheckedAction(h(), subActions, ACTION_SYNC_INTERVAL_12H,
                A().getQuantityString(R.plurals.hours_count, 12, 12), "",
                currentPeriod == 12);
        addCheckedAction(h(), subActions, ACTION_SYNC_INTERVAL_1D,
                A().getQuantityString(R.plurals.days_count, 1, 1), "",
                currentPeriod == 24);
        addCheckedAction(h(), subActions, ACTION_SYNC_INTERVAL_2D,
                A().getQuantityString(R.plurals.days_count, 2, 2), "",
                currentPeriod == 24*2);
        addCheckedAction(h(), subActions, ACTION_SYNC_INTERVAL_3D,
                A().getQuantityString(R.plurals.days_count, 3, 3), "",
                currentPeriod == 24*3);
        addCheckedAction(h(), subActions, ACTION_SYNC_INTERVAL_5D,
                A().getQuantityString(R.plurals.days_count, 5, 5), "",
                currentPeriod == 24*5);
        addCheckedAction(h(), subActions, ACTION_SYNC_INTERVAL_7D,
                A().getQuantityString(R.plurals.days_count, 7, 7), "",
                currentPeriod == 24*7);

        addActionWithSubActions(h(), actions, ACTION_SYNC_INTERVAL,
                b(R.string.setup_sync_interval), getSyncIntervalName(currentPeriod),
                subActions);
    }

    private void addChannelSortingActions(List<s> actions) {
        int sorting = ChannelSortUtils.getChannelsSortOrder(h());

        ArrayList<s> subActions = new ArrayList<>();

        addCheckedAction(h(), subActions, ACTION_CHANNELS_SORTING_DEFAULT,
                b(R.string.setup_channels_sorting_default), "",
                sorting == CHANNELS_ORDER_DEFAULT);

        addCheckedAction(h(), subActions, ACTION_CHANNELS_SORTING_NAME,
                b(R.string.setup_channels_sorting_name), "",
                sorting == CHANNELS_ORDER_BY_NAME);

        addCheckedAction(h(), subActions, ACTION_CHANNELS_SORTING_DEFAULT_GROUP,
                b(R.string.setup_channels_sorting_group_default), "",
                sorting == CHANNELS_ORDER_DEFAULT_GROUP);

        addCheckedAction(h(), subActions, ACTION_CHANNELS_SORTING_NAME_GROUP,
                b(R.string.setup_channels_sorting_group_name), "",
                sorting == CHANNELS_ORDER_BY_NAME_GROUP);

        addActionWithSubActions(h(), actions, ACTION_CHANNELS_SORTING,
                b(R.string.setup_channels_sorting),
                getSortingName(sorting),
                subActions);
    }

    private void openCustomChannels() {
        CustomPlaylistsFragment fragment = new CustomPlaylistsFragment();
        fragment.m(new Bundle(m()));
        androidx.leanback.app.e_2.a(y(), fragment);
    }

    private void openIspChannels() {
        ProvidersFragment fragment = new ProvidersFragment();
        fragment.m(new Bundle(m()));
        androidx.leanback.app.e_2.a(y(), fragment);
    }
    /**
     * Unknown stored values show the default order's name.
     */
    private String getSortingName(int sorting) {
        int name;

        switch (sorting) {
            case CHANNELS_ORDER_BY_NAME:
                name = R.string.setup_channels_sorting_name;
                break;
            case CHANNELS_ORDER_BY_NAME_GROUP:
                name = R.string.setup_channels_sorting_group_name;
                break;
            case CHANNELS_ORDER_DEFAULT_GROUP:
                name = R.string.setup_channels_sorting_group_default;
                break;
            case CHANNELS_ORDER_DEFAULT:
            default :
                name = R.string.setup_channels_sorting_default;
                break;
        }

        return b(name);
    }

    /**
     * Below 24 the value is shown in hours, otherwise in whole days by integer division: 48 gives
     * 2 days, and 36 would give 1 day.
     */
    private String getSyncIntervalName(int period) {
        if (period == -1) {
            return b(R.string.sync_interval_auto);
        } else if (period == 0) {
            return b(R.string.sync_interval_manual);
        } else if (period < 24) {
            return A().getQuantityString(R.plurals.hours_count, period, period);
        } else {
            return A().getQuantityString(R.plurals.days_count, period / 24, period / 24);
        }
    }

    /**
     * Saves first, then rewrites the entry's summary only if a() finds the entry; when it is
     * absent only the saved value changes.
     */
    private void saveSyncInterval(int period) {
        SyncScheduler.saveSyncPeriod(h(), period);

        s action = a((long) ACTION_SYNC_INTERVAL);
        if (action != null) {
            action.c(getSyncIntervalName(period));
            f(b((long) ACTION_SYNC_INTERVAL));
        }
        syncRequested = true;
    }

    /**
     * A new Bundle is built from m() so that adding the flag leaves the bundle m() returned
     * unchanged. reloadMeta is read back in SyncProgressFragment.startSync.
     */
    private void openSyncProgress(boolean reloadMeta) {
        SyncProgressFragment fragment = new SyncProgressFragment();
        Bundle args = new Bundle(m());
        args.putBoolean(SyncProgressFragment.KEY_SYNC_CHANNELS_META, reloadMeta);
        fragment.m(args);
        androidx.leanback.app.e_2.a(y(), fragment);
    }

    private void saveSortingMode(int sortingMode) {
        // Marks a pending change, so leaving by back opens the sync screen with metadata reload.
        registerBackCallback();
        ChannelSortUtils.saveChannelsSortOrder(h(), sortingMode);

        s action = a((long) ACTION_CHANNELS_SORTING);
        if (action != null) {
            action.c(getSortingName(sortingMode));
            f(b((long) ACTION_CHANNELS_SORTING));
        }
    }

    private void saveNamesFromPlaylist(boolean fromPlaylist) {
        // Saved in the "tvchannels" preference file. apply() writes to disk asynchronously, but
        // reads through the same preferences see the value at once.
        SharedPreferences preferences = h()
                .getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("channel_names_from_playlist", fromPlaylist);
        editor.apply();

        registerBackCallback();

        s action = a((long) ACTION_CHANNEL_NAMES);
        if (action != null) {
            action.c(b(fromPlaylist ? R.string.setup_channel_names_playlist : R.string.setup_channel_names_epg));
            f(b((long) ACTION_CHANNEL_NAMES));
        }
    }

    private void saveCategoriesFromPlaylist(boolean fromPlaylist) {
        SharedPreferences preferences = h()
                .getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("channel_categories_from_playlist", fromPlaylist);
        editor.apply();

        registerBackCallback();

        s action = a((long) ACTION_CHANNEL_CATEGORIES);
        if (action != null) {
            action.c(b(fromPlaylist ? R.string.setup_channel_categories_playlist : R.string.setup_channel_categories_epg));
            f(b((long) ACTION_CHANNEL_CATEGORIES));
        }
    }

    private void saveLogosSource(int source) {
        SharedPreferences preferences = h()
                .getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("channel_logos_from_playlist_key", source);
        editor.apply();

        // Only the EPG and playlist modes register a resync; picking Hide saves the mode without
        // setting pendingChanges. This test needs CHANNEL_LOGOS_HIDE to stay the lowest mode
        // value.
        if (source > CHANNEL_LOGOS_HIDE)
            registerBackCallback();

        s action = a((long) ACTION_CHANNEL_LOGOS);
        if (action != null) {
            action.c(getLogosSummary());
            f(b((long) ACTION_CHANNEL_LOGOS));
        }
    }

    private String getLogosSummary() {
        int source = SyncScheduler.getLogoSourceMode(h());
        int resId;

        switch (source) {
            // Unknown stored modes fall through to the Hide summary.
            default:
            case CHANNEL_LOGOS_HIDE:
                resId = R.string.setup_channel_logos_hide;
                break;
            case CHANNEL_LOGOS_EPG:
                resId = R.string.setup_channel_logos_epg;
                break;
            case CHANNEL_LOGOS_PLAYLIST:
                resId = R.string.setup_channel_logos_playlist;
                break;
        }

        return b(resId);
    }

    /**
     * With title T and URI U the result is "T: U". Without a title it is U alone. Without a URI it
     * is empty, even if a title is stored.
     */
    private String getPlaylistSummary() {
        String playlist = PlaylistUtils.getSelectedPlaylistUri(h());
        if (!TextUtils.isEmpty(playlist)) {
            String playlistName = PlaylistUtils.getSelectedPlaylistTitle(h());
            if (!TextUtils.isEmpty(playlistName))
                playlist = String.format("%s: %s", playlistName, playlist);
        } else {
            playlist = "";
        }

        return playlist;
    }

    // On back press after changes, resync the channels with metadata reload
    private void registerBackCallback() {
        // Set on every call, even when the callback already exists, so a0() still syncs if back is
        // never pressed.
        pendingChanges = true;

        // Created and registered once for this fragment; later calls only re-enable it, because it
        // disables itself after firing.
        if (backCallback == null) {
            backCallback = new androidx.activity.b(true) {
                @Override
                public void a() {
                    // Disabling first lets the next back press pass through instead of reopening
                    // the sync screen. Clearing pendingChanges stops a0() from requesting a second
                    // sync.
                    if (backCallback != null)
                        backCallback.a(false);
                    pendingChanges = false;
                    openSyncProgress(true);
                }
            };
            l0().b().a(this, backCallback);
        } else {
            backCallback.a(true);
        }
    }
}
