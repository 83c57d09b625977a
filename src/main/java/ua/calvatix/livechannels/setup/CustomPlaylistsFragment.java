package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.CustomPlaylist;
import ua.calvatix.livechannels.model.CustomPlaylistStore;

/**
 * Lists stored custom playlists, then the add-by-URL (id 7) and add-from-file (id 5) entries.
 * Playlist rows use playlist id + 5000. Their "make active" sub-action uses id + 7000 and "edit"
 * uses id + 9000.
 */
public class CustomPlaylistsFragment extends BaseSetupFragment {

    /**
     * Set whenever a step that can change the stored playlists is opened, so that Z rebuilds the
     * list from the store.
     */
    private boolean needsReload = false;

    private void refreshActions() {
        List<GuidedAction> actions = new ArrayList<>();

        a(actions, null);
        a(actions);
    }

    private void openFilePicker() {
        needsReload = true;
        PlaylistFilePickerFragment fragment = new PlaylistFilePickerFragment();
        fragment.m(new Bundle(m()));
        GuidedStepSupportFragment.a(y(), fragment);
    }

    /**
     * The id arrives with its offset already removed. If the playlist is no longer in the store,
     * nothing opens.
     */
    private void openPlaylistActivation(long playlistId) {
        CustomPlaylist playlist = CustomPlaylistStore.getCustomPlaylistById(h().getApplication(), (int) playlistId);

        if (playlist == null) return;

        // Starts from a copy of this step's arguments, so the validation step keeps the extras
        // this step received.
        Bundle args = new Bundle(m());
        args.putString("PLAYLIST_URL_ARG", playlist.getUrl());
        args.putString("PLAYLIST_TITLE_ARG", playlist.getName());
        args.putBoolean("PLAYLIST_MAKE_ACTIVE", true);
        ValidationProgressFragment validationProgressFragment = new ValidationProgressFragment();
        validationProgressFragment.m(args);
        GuidedStepSupportFragment.a(y(), validationProgressFragment);
    }

    private void openUrlPlaylistEditor(String url) {
        needsReload = true;
        PlaylistEditFragment fragment = new PlaylistEditFragment();
        fragment.m(new Bundle(m()));
        // PLAYLIST is dropped so an object copied from this step's arguments does not reach the
        // editor. A null url becomes an empty string.
        fragment.m().remove("PLAYLIST");
        fragment.m().putString("PLAYLIST_URL_ARG", url == null ? "" : url);
        GuidedStepSupportFragment.a(y(), fragment);
    }

    private void addPlaylistActions(List<GuidedAction> actions) {
        if (h() != null) {
            for (CustomPlaylist playlist : CustomPlaylistStore.getCustomPlaylists(h().getApplicationContext())) {
                List<GuidedAction> subActions = new ArrayList<>();
                // The offsets keep the ranges apart only while playlist ids stay below 2000. For
                // id 12 the row is 5012, make active is 7012 and edit is 9012.
                addAction(h(), subActions, playlist.getId() + 7000, b(R.string.setup_channels_list_make_active), b(R.string.setup_channels_list_make_active_desc));
                addAction(h(), subActions, playlist.getId() + 9000, b(R.string.setup_channels_list_edit), b(R.string.setup_channels_list_edit_desc));
                addActionWithSubActions(h(), actions, playlist.getId() + 5000, playlist.getName(), playlist.getUrl(), subActions);
            }
        }
    }

    private void openPlaylistEditor(long playlistId) {
        CustomPlaylist playlist = CustomPlaylistStore.getCustomPlaylistById(h().getApplication(), (int) playlistId);
        if (playlist != null) {
            needsReload = true;
            PlaylistEditFragment fragment = new PlaylistEditFragment();
            fragment.m(new Bundle(m()));
            fragment.m().putSerializable("PLAYLIST", playlist);
            // The reverse of openUrlPlaylistEditor: the playlist object is passed and any
            // inherited URL argument is removed.
            fragment.m().remove("PLAYLIST_URL_ARG");
            GuidedStepSupportFragment.a(y(), fragment);
        }
    }

    @Override
    public void Z() {
        if (needsReload) {
            refreshActions();
        }
        super.Z();
    }

    @Override
    public void a(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Playlist rows come first and the two fixed add entries come last.
        addPlaylistActions(actions);
        addAction(h(), actions, 7, b(R.string.setup_channels_list_add_url), b(R.string.setup_channels_list_add_url_desc));
        addAction(h(), actions, 5, b(R.string.setup_channels_list_select_file), b(R.string.setup_channels_list_select_file_desc));
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public void d(GuidedAction action) {
        int actionId = (int) action.b();
        switch (actionId) {
            // Id 1 finishes the whole activity as cancelled.
            case 1:
                h().setResult(Activity.RESULT_CANCELED);
                h().finish();
                break;
            case 5:
                openFilePicker();
                break;
            case 7:
                openUrlPlaylistEditor(null);
                break;
            default:
                h.a.a.c("Action is not defined");
                break;
        }
    }

    @Override
    public boolean h(GuidedAction action) {
        // The 9000 test must come before the 7000 test, because every edit id is also at least
        // 7000. For example 9012 edits playlist 12 and 7012 activates it. Row ids from 5000 match
        // neither.
        long effectiveId = action.b();
        long originalId = action.b();

        // sub-action ids are the playlist id offset by 9000 (edit) or 7000 (make active)
        if (effectiveId >= 9000) {
            openPlaylistEditor(originalId - 9000);
        } else if (originalId >= 7000) {
            openPlaylistActivation(action.b() - 7000);
        }

        return super.h(action);
    }

    @Override
    public GuidanceStylist.Guidance n(Bundle savedInstanceState) {
        String title = b(R.string.setup_channels_list_choose_custom);
        String description = b(R.string.setup_channels_list_choose_custom_desc);
        Drawable icon = h().getDrawable(R.drawable.ic_subscriptions);
        return new GuidanceStylist.Guidance(title, description, b(R.string.app_name), icon);
    }

}
