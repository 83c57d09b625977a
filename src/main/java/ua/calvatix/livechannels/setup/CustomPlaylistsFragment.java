/*
 * Lists the user's stored playlists, each as an expandable row with "make active" and "edit"
 * sub-actions, followed by actions to add a playlist by URL or to pick one from a file. Row and
 * sub-action ids encode the playlist id with fixed offsets, and onSubGuidedActionClicked decodes
 * them to open either the edit step or the validation step. Steps that can change the store set
 * needsReload, and the next onStart rebuilds the list through onCreateActions and setActions. Each
 * child step receives a copy of this fragment's arguments plus its own keys.
 */
package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.CustomPlaylist;
import ua.calvatix.livechannels.model.CustomPlaylistStore;

public class CustomPlaylistsFragment extends BaseSetupFragment {

    /**
     * Set whenever a step that can change the stored playlists is opened, so that onStart rebuilds the
     * list from the store.
     */
    private boolean needsReload = false;

    private void refreshActions() {
        List<GuidedAction> actions = new ArrayList<>();

        // Reuses onCreateActions so a refreshed list is built the same way as the first one.
        // Passing null for the saved state works because onCreateActions does not read it.
        onCreateActions(actions, null);
        setActions(actions);
    }

    private void openFilePicker() {
        needsReload = true;
        PlaylistFilePickerFragment fragment = new PlaylistFilePickerFragment();
        // A new Bundle copies the arguments, so changes made for the picker do not alter this
        // fragment's own arguments.
        fragment.setArguments(new Bundle(getArguments()));
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }

    private void openPlaylistActivation(long playlistId) {
        // The id arrives as a long after the 7000 offset has been removed, and it is narrowed to
        // int for the store lookup.
        CustomPlaylist playlist = CustomPlaylistStore.getCustomPlaylistById(getActivity().getApplication(), (int) playlistId);

        // If the store has no playlist with this id, the click does nothing.
        if (playlist == null) return;

        Bundle args = new Bundle(getArguments());
        args.putString("PLAYLIST_URL_ARG", playlist.getUrl());
        args.putString("PLAYLIST_TITLE_ARG", playlist.getName());
        // These three keys match the ones ProvidersFragment sends. That class also adds
        // PLAYLIST_ISP, while here the URL and name come from the local store.
        args.putBoolean("PLAYLIST_MAKE_ACTIVE", true);
        ValidationProgressFragment validationProgressFragment = new ValidationProgressFragment();
        validationProgressFragment.setArguments(args);
        GuidedStepSupportFragment.add(getParentFragmentManager(), validationProgressFragment);
    }

    private void openUrlPlaylistEditor(String url) {
        needsReload = true;
        PlaylistEditFragment fragment = new PlaylistEditFragment();
        fragment.setArguments(new Bundle(getArguments()));
        // Removing PLAYLIST and setting PLAYLIST_URL_ARG is the mirror of openPlaylistEditor,
        // which sets PLAYLIST and removes the URL. A null url is stored as the empty string.
        fragment.getArguments().remove("PLAYLIST");
        fragment.getArguments().putString("PLAYLIST_URL_ARG", url == null ? "" : url);
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }

    private void addPlaylistActions(List<GuidedAction> actions) {
        // With no attached activity, no playlist rows are added and only the two fixed actions
        // remain.
        if (getActivity() != null) {
            for (CustomPlaylist playlist : CustomPlaylistStore.getCustomPlaylists(getActivity().getApplicationContext())) {
                List<GuidedAction> subActions = new ArrayList<>();
                // A playlist with id 3 gets make-active id 7003, edit id 9003 and row id 5003.
                // Decoding stays unambiguous only while playlist ids are below 2000, because an id
                // of 2000 or more plus 7000 reaches the edit range.
                addAction(getActivity(), subActions, playlist.getId() + 7000, getString(R.string.setup_channels_list_make_active), getString(R.string.setup_channels_list_make_active_desc));
                addAction(getActivity(), subActions, playlist.getId() + 9000, getString(R.string.setup_channels_list_edit), getString(R.string.setup_channels_list_edit_desc));
                addActionWithSubActions(getActivity(), actions, playlist.getId() + 5000, playlist.getName(), playlist.getUrl(), subActions);
            }
        }
    }

    private void openPlaylistEditor(long playlistId) {
        CustomPlaylist playlist = CustomPlaylistStore.getCustomPlaylistById(getActivity().getApplication(), (int) playlistId);
        if (playlist != null) {
            needsReload = true;
            PlaylistEditFragment fragment = new PlaylistEditFragment();
            fragment.setArguments(new Bundle(getArguments()));
            // The whole playlist object is passed, so CustomPlaylist must be Serializable for
            // putSerializable to accept it.
            fragment.getArguments().putSerializable("PLAYLIST", playlist);
            fragment.getArguments().remove("PLAYLIST_URL_ARG");
            GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
        }
    }

    @Override
    public void onStart() {
        if (needsReload) {
            // The list is rebuilt before super.onStart, so the step shows the store's current
            // contents when the user returns to it.
            refreshActions();
        }
        super.onStart();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        addPlaylistActions(actions);
        // Ids 7 and 5 are the cases that onGuidedActionClicked switches on.
        addAction(getActivity(), actions, 7, getString(R.string.setup_channels_list_add_url), getString(R.string.setup_channels_list_add_url_desc));
        addAction(getActivity(), actions, 5, getString(R.string.setup_channels_list_select_file), getString(R.string.setup_channels_list_select_file_desc));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int actionId = (int) action.getId();
        switch (actionId) {
            case 1:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            case 5:
                openFilePicker();
                break;
            case 7:
                openUrlPlaylistEditor(null);
                break;
            default:
                Timber.w("Action is not defined");
                break;
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        long id = action.getId();

        // sub-action ids are the playlist id offset by 9000 (edit) or 7000 (make active)
        if (id >= 9000) {
            // The 9000 test must come first, because edit ids also satisfy id >= 7000. For
            // example, 9003 opens the editor for playlist 3, while 7003 fails the first test and
            // activates playlist 3.
            openPlaylistEditor(id - 9000);
        } else if (id >= 7000) {
            openPlaylistActivation(id - 7000);
        }

        // The step is opened first, and then the base handler's return value is passed through.
        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.setup_channels_list_choose_custom);
        String description = getString(R.string.setup_channels_list_choose_custom_desc);
        Drawable icon = getActivity().getDrawable(R.drawable.ic_subscriptions);
        return new GuidanceStylist.Guidance(title, description, getString(R.string.app_name), icon);
    }

}
