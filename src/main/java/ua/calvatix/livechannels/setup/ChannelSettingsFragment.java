/*
 * Builds a guided-step screen for channel-list settings and reads the current state of each choice
 * group from SyncScheduler, ChannelSortUtils and PlaylistUtils when the actions are created. A
 * pick inside a sub-list reaches onSubGuidedActionClicked(), which stores the value and rewrites
 * the parent entry's summary in place through findActionById() and notifyActionChanged(). Sorting,
 * name and category picks, and logo picks other than hide, also go through registerBackCallback().
 * The next back press then opens SyncProgressFragment with a metadata reload, or, if back is never
 * pressed, onStop() requests the same kind of sync. Top-level entries reach
 * onGuidedActionClicked() and push child steps that get copies of this fragment's arguments.
 */
package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.sync.SyncScheduler;
import ua.calvatix.livechannels.utils.ChannelSortUtils;
import ua.calvatix.livechannels.utils.PlaylistUtils;

/**
 * Channel-list settings screen. Each choice is saved as soon as it is picked. Changes to names,
 * categories, sorting or logos set pendingChanges. A sync interval pick sets syncRequested. onStop()
 * acts on both flags.
 */
public class ChannelSettingsFragment extends BaseSetupFragment {
    /**
     * All action ids share one space in this fragment. onGuidedActionClicked() and onSubGuidedActionClicked() dispatch on them after a
     * long-to-int cast, so every value must stay distinct and within int range.
     */
    private static final int ACTION_CANCEL = 1;
    /**
     * Top-level ids handled in onGuidedActionClicked(), where each one pushes a child step on the
     * parent fragment manager.
     */
    private static final int ACTION_CHOOSE_ISP_CHANNELS = 4;
    private static final int ACTION_CHOOSE_CUSTOM_CHANNELS = 5;
    /**
     * No case in either dispatcher matches this id, so a click on it would reach the warning in
     * the default branch of onGuidedActionClicked().
     */
    private static final int ACTION_SELECTED_PLAYLIST = 11;
    /**
     * onSubGuidedActionClicked() stores these two as periods 0 and -1, apart from the 41 to 49
     * block, whose ids map to hour counts.
     */
    private static final int ACTION_SYNC_INTERVAL_NEVER = 510;
    private static final int ACTION_SYNC_INTERVAL_AUTO = 511;

    /**
     * Parent entries (30, 40, 50, 60, 70) hold sub-lists, and the save methods look these ids up
     * again to rewrite the shown summary, so they must match the ids given in onCreateActions().
     */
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
    /**
     * onSubGuidedActionClicked() turns each of these into a period in hours, for example 7D into
     * 24*7 = 168, which getSyncIntervalName() then shows as 7 days.
     */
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
    /**
     * saveLogosSource() tests source > CHANNEL_LOGOS_HIDE, so hide must stay the smallest of these
     * three values, and both PLAYLIST and EPG pass that test.
     */
    private static final int CHANNEL_LOGOS_PLAYLIST = 1;
    private static final int CHANNEL_LOGOS_EPG = 2;

    /* Channel sort orders */
    private static final int CHANNELS_ORDER_DEFAULT = 0;
    /**
     * Stored through ChannelSortUtils, and getSortingName() shows the default label for 0 and for
     * any value outside 0 to 3.
     */
    private static final int CHANNELS_ORDER_BY_NAME = 1;
    private static final int CHANNELS_ORDER_DEFAULT_GROUP = 2;
    private static final int CHANNELS_ORDER_BY_NAME_GROUP = 3;

    /**
     * Set by registerBackCallback. It is cleared either when the back callback opens the sync
     * screen or when onStop() requests a sync, so only one of the two runs per batch of changes.
     */
    private boolean pendingChanges = false;
    /**
     * Set by any interval pick, even one that repeats the stored value. It is never cleared, so
     * onStop() reschedules once any interval was picked on this screen.
     */
    private boolean syncRequested = false;

    /**
     * Created lazily by the first registerBackCallback() call and reused afterwards, being
     * disabled and re-enabled instead of rebuilt.
     */
    private OnBackPressedCallback backCallback;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The app name goes in the breadcrumb slot of the Guidance, and the settings title serves
        // as the description.
        String title = getString(R.string.setup_channels_list_title);
        String description = getString(R.string.settings_title);
        Drawable icon = getActivity().getDrawable(R.drawable.ic_subscriptions);
        return new GuidanceStylist.Guidance(title, description, getString(R.string.app_name), icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CHOOSE_ISP_CHANNELS)
                .title(getString(R.string.setup_channels_list_choose_isp))
                .description(getString(R.string.setup_channels_list_choose_isp_desc))
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CHOOSE_CUSTOM_CHANNELS)
                .title(getString(R.string.setup_channels_list_choose_custom))
                .description(getString(R.string.setup_channels_list_choose_custom_desc))
                .hasNext(true)
                .build());

        // Empty when no playlist URI is stored, otherwise the URI, prefixed with the playlist
        // title when one exists.
        String selectedPlaylist = getPlaylistSummary();
        addInactiveAction(getActivity(), actions, ACTION_SELECTED_PLAYLIST,
                getString(R.string.setup_channels_selected_playlist_title),
                selectedPlaylist);

        // Insertion order is the on-screen order: provider and custom entries, playlist line, sync
        // interval, sorting, sync now, then names, categories and logos.
        addSyncIntervalActions(actions);

        addChannelSortingActions(actions);

        // The button is built disabled when the URI is null or empty, since TextUtils.isEmpty()
        // treats both as empty.
        String playlistUri = PlaylistUtils.getSelectedPlaylistUri(getActivity());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_SYNC_NOW)
                .title(getString(R.string.setup_update_channels))
                .description(getString(R.string.setup_update_channels_desc))
                .enabled(!TextUtils.isEmpty(playlistUri))
                .build());

        /* Names */
        boolean selected = SyncScheduler.shouldUseNamesFromPlaylist(getActivity());

        // selected is true when names come from the playlist, and the EPG item is checked for the
        // opposite value, so exactly one of the two items starts checked.
        ArrayList<GuidedAction> subNameActions = new ArrayList<>();
        addCheckedAction(getActivity(), subNameActions, ACTION_CHANNEL_NAMES_EPG,
                getString(R.string.setup_channel_names_epg),
                "", !selected);
        addCheckedAction(getActivity(), subNameActions, ACTION_CHANNEL_NAMES_PLAYLIST,
                getString(R.string.setup_channel_names_playlist),
                "", selected);

        // The parent summary repeats the label of whichever child is checked, the same text
        // saveNamesFromPlaylist() writes after a later pick.
        addActionWithSubActions(getActivity(), actions, ACTION_CHANNEL_NAMES,
                getString(R.string.setup_channel_names),
                getString(selected ?
                        R.string.setup_channel_names_playlist :
                        R.string.setup_channel_names_epg),
                subNameActions);

        /* Categories */
        boolean categoriesSelected = SyncScheduler.shouldUseCategoriesFromPlaylist(getActivity());

        // Same two-way pattern as names, with the EPG item checked when categoriesSelected is
        // false.
        ArrayList<GuidedAction> subCatActions = new ArrayList<>();
        addCheckedAction(getActivity(), subCatActions, ACTION_CHANNEL_CATEGORIES_EPG,
                getString(R.string.setup_channel_categories_epg),
                "", !categoriesSelected);
        addCheckedAction(getActivity(), subCatActions, ACTION_CHANNEL_CATEGORIES_PLAYLIST,
                getString(R.string.setup_channel_categories_playlist),
                "", categoriesSelected);

        addActionWithSubActions(getActivity(), actions, ACTION_CHANNEL_CATEGORIES,
                getString(R.string.setup_channel_categories),
                getString(categoriesSelected ?
                        R.string.setup_channel_categories_playlist :
                        R.string.setup_channel_categories_epg),
                subCatActions);

        /* Logos */
        int channelsLogoSource = SyncScheduler.getLogoSourceMode(getActivity());

        // Each item is checked only when the stored mode equals its constant, so a mode outside 0
        // to 2 leaves all three unchecked while getLogosSummary() still shows the hide label.
        ArrayList<GuidedAction> subLogoActions = new ArrayList<>();
        addCheckedAction(getActivity(), subLogoActions, ACTION_CHANNEL_LOGOS_HIDE,
                getString(R.string.setup_channel_logos_hide),
                "", channelsLogoSource == CHANNEL_LOGOS_HIDE);

        addCheckedAction(getActivity(), subLogoActions, ACTION_CHANNEL_LOGOS_EPG,
                getString(R.string.setup_channel_logos_epg),
                "", channelsLogoSource == CHANNEL_LOGOS_EPG);

        addCheckedAction(getActivity(), subLogoActions, ACTION_CHANNEL_LOGOS_PLAYLIST,
                getString(R.string.setup_channel_logos_playlist),
                "", channelsLogoSource == CHANNEL_LOGOS_PLAYLIST);

        addActionWithSubActions(getActivity(), actions, ACTION_CHANNEL_LOGOS,
                getString(R.string.setup_channel_logos),
                getLogosSummary(),
                subLogoActions);
    }

    @Override
    public void onStop() {
        // Reschedules with the period stored at this moment, so when several intervals were picked
        // only the last one counts.
        if (syncRequested)
            SyncScheduler.schedulePeriodicPlaylistSync(getActivity(), SyncScheduler.getSyncPeriod(getActivity()), true);
        // false and true sit in the places where SyncProgressFragment.startSync() passes its flush
        // and metadata-reload flags, so this asks for the same sync the back callback opens, just
        // without the progress screen.
        if (pendingChanges) {
            SyncScheduler.requestChannelsSync(getActivity(), false, true);
            // Clearing the flag stops a later onStop() of this instance from requesting a sync
            // again for the same changes.
            pendingChanges = false;
        }
        super.onStop();
    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        // Ids were set as longs in onCreateActions(); the cast loses nothing while they stay within int range.
        int id = (int) action.getId();

        // Clicks on items inside a sub-list go to onSubGuidedActionClicked() instead, so only
        // top-level ids need cases here.
        switch (id) {
            case ACTION_CHOOSE_CUSTOM_CHANNELS:
                openCustomChannels();
                break;
            case ACTION_CHOOSE_ISP_CHANNELS:
                openIspChannels();
                break;
            case ACTION_SYNC_NOW:
                // false means a sync started from this button skips the metadata reload that the
                // back-press path requests.
                openSyncProgress(false);
                break;
            case ACTION_CANCEL:
                // Cancel ends the whole activity with RESULT_CANCELED instead of popping just this
                // step.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            default:
                Timber.w("Action is not defined");
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // The long id is compared directly with int constants, which widen without a cast. Periods
        // are in hours, with 0 for manual and -1 for auto; 4D, for example, saves 24*4 = 96.
        if (action.getId() == ACTION_SYNC_INTERVAL_3H) {
            saveSyncInterval(3);
        } else if (action.getId() == ACTION_SYNC_INTERVAL_6H) {
            saveSyncInterval(6);
        } else if (action.getId() == ACTION_SYNC_INTERVAL_12H) {
            saveSyncInterval(12);
        } else if (action.getId() == ACTION_SYNC_INTERVAL_1D) {
            saveSyncInterval(24);
        } else if (action.getId() == ACTION_SYNC_INTERVAL_2D) {
            saveSyncInterval(48);
        } else if (action.getId() == ACTION_SYNC_INTERVAL_3D) {
            saveSyncInterval(72);
        } else if (action.getId() == ACTION_SYNC_INTERVAL_4D) {
            saveSyncInterval(24*4);
        } else if (action.getId() == ACTION_SYNC_INTERVAL_5D) {
            saveSyncInterval(24*5);
        } else if (action.getId() == ACTION_SYNC_INTERVAL_7D) {
            saveSyncInterval(24*7);
        } else if (action.getId() == ACTION_SYNC_INTERVAL_NEVER) {
            saveSyncInterval(0);
        } else if (action.getId() == ACTION_SYNC_INTERVAL_AUTO) {
            saveSyncInterval(-1);
        } else if (action.getId() == ACTION_CHANNELS_SORTING_DEFAULT) {
            saveSortingMode(CHANNELS_ORDER_DEFAULT);
        } else if (action.getId() == ACTION_CHANNELS_SORTING_NAME) {
            saveSortingMode(CHANNELS_ORDER_BY_NAME);
        } else if (action.getId() == ACTION_CHANNELS_SORTING_NAME_GROUP) {
            saveSortingMode(CHANNELS_ORDER_BY_NAME_GROUP);
        } else if (action.getId() == ACTION_CHANNELS_SORTING_DEFAULT_GROUP) {
            saveSortingMode(CHANNELS_ORDER_DEFAULT_GROUP);
        } else if (action.getId() == ACTION_CHANNEL_NAMES_EPG) {
            saveNamesFromPlaylist(false);
        } else if (action.getId() == ACTION_CHANNEL_NAMES_PLAYLIST) {
            saveNamesFromPlaylist(true);
        } else if (action.getId() == ACTION_CHANNEL_LOGOS_HIDE) {
            saveLogosSource(CHANNEL_LOGOS_HIDE);
        } else if (action.getId() == ACTION_CHANNEL_LOGOS_EPG) {
            saveLogosSource(CHANNEL_LOGOS_EPG);
        } else if (action.getId() == ACTION_CHANNEL_LOGOS_PLAYLIST) {
            saveLogosSource(CHANNEL_LOGOS_PLAYLIST);
        } else if (action.getId() == ACTION_CHANNEL_CATEGORIES_EPG) {
            saveCategoriesFromPlaylist(false);
        } else if (action.getId() == ACTION_CHANNEL_CATEGORIES_PLAYLIST) {
            saveCategoriesFromPlaylist(true);
        }

        // Whatever the superclass returns decides whether leanback collapses the sub-list after
        // the pick.
        return super.onSubGuidedActionClicked(action);
    }

    private void addSyncIntervalActions(List<GuidedAction> actions) {
        // The stored period sets both the checked item and the summary, so a period that matches
        // none of the listed values leaves every item unchecked while getSyncIntervalName() still
        // names it.
        int currentPeriod = SyncScheduler.getSyncPeriod(getActivity());

        ArrayList<GuidedAction> subActions = new ArrayList<>();

        addCheckedAction(getActivity(), subActions, ACTION_SYNC_INTERVAL_AUTO,
                getString(R.string.sync_interval_auto), "",
                currentPeriod == -1);

        addCheckedAction(getActivity(), subActions, ACTION_SYNC_INTERVAL_NEVER,
                getString(R.string.sync_interval_manual), "",
                currentPeriod == 0);

        // The count is passed twice, once to choose the plural form and once as the format
        // argument.
        addCheckedAction(getActivity(), subActions, ACTION_SYNC_INTERVAL_3H,
                getResources().getQuantityString(R.plurals.hours_count, 3, 3), "",
                currentPeriod == 3);

        addCheckedAction(getActivity(), subActions, ACTION_SYNC_INTERVAL_6H,
                getResources().getQuantityString(R.plurals.hours_count, 6, 6), "",
                currentPeriod == 6);
        addCheckedAction(getActivity(), subActions, ACTION_SYNC_INTERVAL_12H,
                getResources().getQuantityString(R.plurals.hours_count, 12, 12), "",
                currentPeriod == 12);
        addCheckedAction(getActivity(), subActions, ACTION_SYNC_INTERVAL_1D,
                getResources().getQuantityString(R.plurals.days_count, 1, 1), "",
                currentPeriod == 24);
        addCheckedAction(getActivity(), subActions, ACTION_SYNC_INTERVAL_2D,
                getResources().getQuantityString(R.plurals.days_count, 2, 2), "",
                currentPeriod == 24*2);
        addCheckedAction(getActivity(), subActions, ACTION_SYNC_INTERVAL_3D,
                getResources().getQuantityString(R.plurals.days_count, 3, 3), "",
                currentPeriod == 24*3);
        addCheckedAction(getActivity(), subActions, ACTION_SYNC_INTERVAL_5D,
                getResources().getQuantityString(R.plurals.days_count, 5, 5), "",
                currentPeriod == 24*5);
        addCheckedAction(getActivity(), subActions, ACTION_SYNC_INTERVAL_7D,
                getResources().getQuantityString(R.plurals.days_count, 7, 7), "",
                currentPeriod == 24*7);

        addActionWithSubActions(getActivity(), actions, ACTION_SYNC_INTERVAL,
                getString(R.string.setup_sync_interval), getSyncIntervalName(currentPeriod),
                subActions);
    }

    private void addChannelSortingActions(List<GuidedAction> actions) {
        // Same pattern as the interval list: the item matching the stored order is checked and the
        // summary comes from getSortingName().
        int sorting = ChannelSortUtils.getChannelsSortOrder(getActivity());

        ArrayList<GuidedAction> subActions = new ArrayList<>();

        addCheckedAction(getActivity(), subActions, ACTION_CHANNELS_SORTING_DEFAULT,
                getString(R.string.setup_channels_sorting_default), "",
                sorting == CHANNELS_ORDER_DEFAULT);

        addCheckedAction(getActivity(), subActions, ACTION_CHANNELS_SORTING_NAME,
                getString(R.string.setup_channels_sorting_name), "",
                sorting == CHANNELS_ORDER_BY_NAME);

        addCheckedAction(getActivity(), subActions, ACTION_CHANNELS_SORTING_DEFAULT_GROUP,
                getString(R.string.setup_channels_sorting_group_default), "",
                sorting == CHANNELS_ORDER_DEFAULT_GROUP);

        addCheckedAction(getActivity(), subActions, ACTION_CHANNELS_SORTING_NAME_GROUP,
                getString(R.string.setup_channels_sorting_group_name), "",
                sorting == CHANNELS_ORDER_BY_NAME_GROUP);

        addActionWithSubActions(getActivity(), actions, ACTION_CHANNELS_SORTING,
                getString(R.string.setup_channels_sorting),
                getSortingName(sorting),
                subActions);
    }

    private void openCustomChannels() {
        CustomPlaylistsFragment fragment = new CustomPlaylistsFragment();
        // The child gets its own copy of the arguments, so changes it makes to its bundle do not
        // reach this fragment's bundle.
        fragment.setArguments(new Bundle(getArguments()));
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }

    private void openIspChannels() {
        ProvidersFragment fragment = new ProvidersFragment();
        fragment.setArguments(new Bundle(getArguments()));
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }
    private String getSortingName(int sorting) {
        int name;

        // Any value outside the four orders, negative ones included, falls through to the default
        // label.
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

        return getString(name);
    }

    private String getSyncIntervalName(int period) {
        // The period is in hours. -1 and 0 have their own names, values below 24 are shown as
        // hours, and 24 and above as whole days by integer division, so 168 becomes 7 days and 36
        // becomes 1 day.
        if (period == -1) {
            return getString(R.string.sync_interval_auto);
        } else if (period == 0) {
            return getString(R.string.sync_interval_manual);
        } else if (period < 24) {
            return getResources().getQuantityString(R.plurals.hours_count, period, period);
        } else {
            return getResources().getQuantityString(R.plurals.days_count, period / 24, period / 24);
        }
    }

    /**
     * Saves first, then rewrites the entry's summary only if findActionById() finds the entry; when it is
     * absent only the saved value changes.
     */
    private void saveSyncInterval(int period) {
        SyncScheduler.saveSyncPeriod(getActivity(), period);

        GuidedAction action = findActionById(ACTION_SYNC_INTERVAL);
        if (action != null) {
            action.setDescription(getSyncIntervalName(period));
            notifyActionChanged(findActionPositionById(ACTION_SYNC_INTERVAL));
        }
        syncRequested = true;
    }

    /**
     * A new Bundle is built from getArguments() so that adding the flag leaves the bundle getArguments() returned
     * unchanged. reloadMeta is read back in SyncProgressFragment.startSync.
     */
    private void openSyncProgress(boolean reloadMeta) {
        SyncProgressFragment fragment = new SyncProgressFragment();
        Bundle args = new Bundle(getArguments());
        args.putBoolean(SyncProgressFragment.KEY_SYNC_CHANNELS_META, reloadMeta);
        fragment.setArguments(args);
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }

    private void saveSortingMode(int sortingMode) {
        // Every sorting pick arms the resync, even a pick of the order already stored.
        registerBackCallback();
        ChannelSortUtils.saveChannelsSortOrder(getActivity(), sortingMode);

        GuidedAction action = findActionById(ACTION_CHANNELS_SORTING);
        if (action != null) {
            action.setDescription(getSortingName(sortingMode));
            notifyActionChanged(findActionPositionById(ACTION_CHANNELS_SORTING));
        }
    }

    private void saveNamesFromPlaylist(boolean fromPlaylist) {
        // Writes the key directly into the private tvchannels preferences; apply() updates the
        // in-memory values at once and writes to disk in the background.
        SharedPreferences preferences = getActivity()
                .getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("channel_names_from_playlist", fromPlaylist);
        editor.apply();

        // As with sorting, any pick arms the resync, including a pick of the value already stored.
        registerBackCallback();

        GuidedAction action = findActionById(ACTION_CHANNEL_NAMES);
        if (action != null) {
            action.setDescription(getString(fromPlaylist ? R.string.setup_channel_names_playlist : R.string.setup_channel_names_epg));
            notifyActionChanged(findActionPositionById(ACTION_CHANNEL_NAMES));
        }
    }

    private void saveCategoriesFromPlaylist(boolean fromPlaylist) {
        SharedPreferences preferences = getActivity()
                .getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Separate key from the names flag, so the two sources can be chosen independently.
        editor.putBoolean("channel_categories_from_playlist", fromPlaylist);
        editor.apply();

        registerBackCallback();

        GuidedAction action = findActionById(ACTION_CHANNEL_CATEGORIES);
        if (action != null) {
            action.setDescription(getString(fromPlaylist ? R.string.setup_channel_categories_playlist : R.string.setup_channel_categories_epg));
            notifyActionChanged(findActionPositionById(ACTION_CHANNEL_CATEGORIES));
        }
    }

    private void saveLogosSource(int source) {
        SharedPreferences preferences = getActivity()
                .getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("channel_logos_from_playlist_key", source);
        editor.apply();

        // Only EPG (2) and playlist (1) pass this test, so picking hide saves the mode and updates
        // the summary but does not arm a resync by itself.
        if (source > CHANNEL_LOGOS_HIDE)
            registerBackCallback();

        GuidedAction action = findActionById(ACTION_CHANNEL_LOGOS);
        if (action != null) {
            // The summary comes from getLogosSummary(), which reads the mode back instead of using
            // source.
            action.setDescription(getLogosSummary());
            notifyActionChanged(findActionPositionById(ACTION_CHANNEL_LOGOS));
        }
    }

    private String getLogosSummary() {
        int source = SyncScheduler.getLogoSourceMode(getActivity());
        int resId;

        switch (source) {
            // default shares the hide branch, so an unknown stored mode is shown as hidden.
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

        return getString(resId);
    }

    private String getPlaylistSummary() {
        // TextUtils.isEmpty() is also true for null, so a missing URI yields an empty string,
        // never null. A title T with URI U gives "T: U", and with no title only U is returned.
        String playlist = PlaylistUtils.getSelectedPlaylistUri(getActivity());
        if (!TextUtils.isEmpty(playlist)) {
            String playlistName = PlaylistUtils.getSelectedPlaylistTitle(getActivity());
            if (!TextUtils.isEmpty(playlistName))
                playlist = String.format("%s: %s", playlistName, playlist);
        } else {
            playlist = "";
        }

        return playlist;
    }

    // On back press after changes, resync the channels with metadata reload
    private void registerBackCallback() {
        // Set on every call, even when the callback already exists, so onStop() still syncs if back is
        // never pressed.
        pendingChanges = true;

        // Built only once. addCallback(this, ...) ties it to this fragment's lifecycle, so it is
        // active only while the fragment is started and is removed when the fragment is destroyed.
        if (backCallback == null) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Disabling first lets the next back press pass through instead of reopening
                    // the sync screen. Clearing pendingChanges stops onStop() from requesting a second
                    // sync.
                    if (backCallback != null)
                        backCallback.setEnabled(false);
                    pendingChanges = false;
                    // Passes true, so SyncProgressFragment reads KEY_SYNC_CHANNELS_META as true
                    // and forwards it to requestChannelsSync().
                    openSyncProgress(true);
                }
            };
            requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
        } else {
            // Re-enables a callback that handleOnBackPressed() turned off, so after new changes
            // the next back press opens the sync screen again.
            backCallback.setEnabled(true);
        }
    }
}
