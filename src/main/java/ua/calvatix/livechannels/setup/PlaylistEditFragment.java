/*
 * Builds a leanback guided-step form with editable URL and title rows, a Save row, a Cancel row
 * and, when a stored playlist is passed in, a Delete row with confirm and cancel sub-actions. The
 * form is prefilled from a serialized playlist in the arguments, or else from a URL argument whose
 * file name becomes the default title. Each edit goes through onGuidedActionEditedAndProceed into
 * the update helpers, which refresh the row text and decide again whether Save is enabled. The
 * hasChanges flag they set is kept across recreation through the saved state. Delete removes the
 * playlist from CustomPlaylistStore and returns to the playlists screen.
 */
package ua.calvatix.livechannels.setup;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.CustomPlaylistEntity;
import ua.calvatix.livechannels.model.CustomPlaylistStore;
import ua.calvatix.livechannels.model.CustomPlaylist;
import ua.calvatix.livechannels.utils.FileUtils;

/**
 * Edits an existing playlist when the "PLAYLIST" argument holds a non-null value, otherwise
 * creates one. Save passes the values on to ValidationProgressFragment instead of storing them
 * here.
 */
public class PlaylistEditFragment extends BaseSetupFragment {

    private static final long ACTION_CANCEL = 1;

    private static final long ACTION_SAVE = 10;

    private static final long ACTION_TITLE = 5;
    private static final long ACTION_URL = 7;

    /**
     * The delete ids belong to the Delete row and its two sub-actions; only ACTION_DELETE_YES is
     * acted on in onSubGuidedActionClicked.
     */
    private static final long ACTION_DELETE = 20;
    private static final long ACTION_DELETE_YES = 21;
    private static final long ACTION_DELETE_CANCEL = 22;


    /**
     * True once the user edits a field, or when a new playlist arrives with a URL already filled
     * in. Save is enabled only while this is true and the URL is valid.
     */
    private boolean hasChanges = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the saved flag wins, and the default of !isEditingPlaylist()
            // applies only when "changed" is absent. On first creation the bundle is null and the
            // flag stays false.
            this.hasChanges = savedInstanceState.getBoolean("changed", !isEditingPlaylist());
        }
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // Key presence alone selects this branch. If the key holds null, both fields stay empty
        // and the URL argument is not read.
        boolean isEditingPlaylist = getArguments().containsKey("PLAYLIST");

        String url = "", title = "";

        if (isEditingPlaylist) {
            CustomPlaylist playlist = (CustomPlaylist) getArguments().getSerializable("PLAYLIST");
            if (playlist != null) {
                title = playlist.getName();
                url = playlist.getUrl();
            }
        } else {
            if (getArguments().containsKey("PLAYLIST_URL_ARG")) {
                url = getArguments().getString("PLAYLIST_URL_ARG");
                if (!TextUtils.isEmpty(url)) {
                    // The default title comes from FileUtils.getFileName for the parsed URL. It is
                    // only a starting value the user can change.
                    title = FileUtils.getFileName(getActivity(), Uri.parse(url));
                }
            }
        }

        if (!TextUtils.isEmpty(url)) {
            addEditableAction(getActivity(), actions, ACTION_URL,
                    getString(R.string.setup_channels_list_edit_url),
                    url, url, InputType.TYPE_TEXT_VARIATION_URI);
        } else {
            addEditableAction(getActivity(), actions, ACTION_URL,
                    getString(R.string.setup_channels_list_edit_url),
                    getString(R.string.setup_channels_list_edit_url_desc),
                    "http://", InputType.TYPE_TEXT_VARIATION_URI);
        }

        if (!TextUtils.isEmpty(title)) {
            addEditableAction(getActivity(), actions, ACTION_TITLE,
                    getString(R.string.setup_channels_list_edit_title),
                    title, title, InputType.TYPE_CLASS_TEXT);
        } else {
            addEditableAction(getActivity(), actions, ACTION_TITLE,
                    getString(R.string.setup_channels_list_edit_title),
                    getString(R.string.setup_channels_list_edit_title_desc),
                    "", InputType.TYPE_CLASS_TEXT);
        }

        // A new playlist that already has a URL, such as a picked file, counts as changed, so it
        // can be saved without any edit.
        if (!isEditingPlaylist() && !TextUtils.isEmpty(url)) {
            hasChanges = true;
        }

        boolean urlValid = !TextUtils.isEmpty(url) && url.trim().length() > 5;

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_SAVE)
                .title(getString(R.string.setup_channels_list_edit_save))
                .description(getString(R.string.setup_channels_list_edit_save_desc))
                .enabled(hasChanges && urlValid)
                .build());

        if (isEditingPlaylist()) {
            addDeleteActions(actions);
        }

        addAction(getActivity(), actions, ACTION_CANCEL, getString(R.string.setup_cancel),
                getString(R.string.setup_cancel_desc));
    }

    /**
     * Delete opens two sub-actions. ACTION_DELETE_CANCEL only logs a warning in
     * onSubGuidedActionClicked before the default sub-action handling.
     */
    private void addDeleteActions(List<GuidedAction> actions) {
        ArrayList<GuidedAction> deleteActions = new ArrayList<>();

        addAction(getActivity(), deleteActions, ACTION_DELETE_YES, getString(R.string.setup_channels_list_edit_delete),
                getString(R.string.setup_channels_list_edit_delete_confirm));

        addAction(getActivity(), deleteActions, ACTION_DELETE_CANCEL, getString(R.string.setup_cancel),
                getString(R.string.setup_channels_list_edit_delete_cancel));

        addActionWithSubActions(getActivity(), actions, ACTION_DELETE, getString(R.string.setup_channels_list_edit_delete),
                getString(R.string.setup_channels_list_edit_delete_desc), deleteActions);
    }

    /**
     * Editing mode needs both the key and a non-null serialized playlist. This check decides the
     * Delete row, the guidance title and the default for the restored "changed" flag.
     */
    private boolean isEditingPlaylist() {
        return getArguments().containsKey("PLAYLIST") &&
                getArguments().getSerializable("PLAYLIST") != null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("changed", hasChanges);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(isEditingPlaylist() ? R.string.setup_channels_list_edit_desc
                : R.string.setup_channels_list_new_desc);

        String description = getString(R.string.settings_title);
        Drawable icon = getActivity().getDrawable(R.drawable.ic_subscriptions);
        return new GuidanceStylist.Guidance(title, description, getString(R.string.app_name), icon);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // The typed text is read from getEditDescription. The helpers copy it back into the row's
        // description and recompute the Save state before leanback moves on.
        if (action.getId() == ACTION_URL) {
            updateUrlAction(action.getEditDescription().toString());
        } else if (action.getId() == ACTION_TITLE) {
            updateTitleAction(action.getEditDescription().toString());
        }
        return super.onGuidedActionEditedAndProceed(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        long id = action.getId();
        if (id == ACTION_CANCEL) {
            // Cancel returns to ChannelSettingsFragment, while a completed delete returns to
            // CustomPlaylistsFragment.
            popBackStackToGuidedStepSupportFragment(ChannelSettingsFragment.class, 0);
        } else if (id == ACTION_SAVE) {
            savePlaylist();
        } else {
            Timber.w("Action is not defined");
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        long id = action.getId();
        if (id == ACTION_DELETE_YES) {
            deletePlaylist();
        } else {
            Timber.w("Action is not defined");
        }
        return super.onSubGuidedActionClicked(action);
    }

    private void savePlaylist() {
        GuidedAction titleAction = findActionById(ACTION_TITLE);
        GuidedAction urlAction = findActionById(ACTION_URL);
        if (titleAction == null || urlAction == null) {
            return;
        }

        // The entered values are written onto the argument playlist only when it is a
        // CustomPlaylistEntity. When there is none, a new entity is created, so its id is the one
        // sent below.
        CustomPlaylist playlist = (CustomPlaylist) getArguments().getSerializable("PLAYLIST");

        if (playlist == null) {
            playlist = new CustomPlaylistEntity();
        }
        if (playlist instanceof CustomPlaylistEntity) {
            ((CustomPlaylistEntity) playlist).setName(titleAction.getEditDescription().toString());
            ((CustomPlaylistEntity) playlist).setUrl(urlAction.getEditDescription().toString());
        }

        // The new arguments start as a copy of this fragment's arguments, so "PLAYLIST" and any
        // other keys travel on to the validation step along with the entered URL, title, id and
        // edited flag.
        Bundle fragmentArgs = new Bundle(getArguments());
        fragmentArgs.putString("PLAYLIST_URL_ARG", urlAction.getEditDescription().toString());
        fragmentArgs.putString("PLAYLIST_TITLE_ARG", titleAction.getEditDescription().toString());
        fragmentArgs.putInt("PLAYLIST_ID_ARG", playlist != null ? playlist.getId() : -1);
        fragmentArgs.putBoolean("PLAYLIST_EDITED", true);

        ValidationProgressFragment fragment = new ValidationProgressFragment();
        fragment.setArguments(fragmentArgs);

        // Pushes the validation step on top of this one; nothing is written to CustomPlaylistStore
        // from here.
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }

    private void deletePlaylist() {
        CustomPlaylist playlist = (CustomPlaylist) getArguments().getSerializable("PLAYLIST");
        if (playlist == null) {
            return;
        }

        // Deletes by id through the store, using the application context.
        CustomPlaylistStore.deleteCustomPlaylist(getActivity().getApplication(), playlist.getId());

        Toast.makeText(getActivity(), R.string.playlist_deleted, Toast.LENGTH_SHORT).show();

        returnToPlaylists();
    }

    private void updateUrlAction(String newUrl) {
        GuidedAction urlAction = findActionById(ACTION_URL);
        if (urlAction != null) {
            urlAction.setEditDescription(newUrl);
            // An empty value brings back the hint string as the description, while the edit text
            // keeps the empty value.
            urlAction.setDescription(TextUtils.isEmpty(newUrl) ? getString(R.string.setup_channels_list_edit_url_desc) : newUrl);
            notifyActionChanged(findActionPositionById(ACTION_URL));
        }
        // Runs even when the row is not found, so any edit marks the form as changed.
        updateSaveAction();
    }

    private void updateTitleAction(String newTitle) {
        GuidedAction titleAction = findActionById(ACTION_TITLE);
        if (titleAction != null) {
            titleAction.setEditDescription(newTitle);
            titleAction.setDescription(TextUtils.isEmpty(newTitle) ? getString(R.string.setup_channels_list_edit_title_desc) : newTitle);
            notifyActionChanged(findActionPositionById(ACTION_TITLE));
        }
        updateSaveAction();
    }

    private void updateSaveAction() {
        GuidedAction urlAction = findActionById(ACTION_URL);
        // Reads the URL row's current edit text, so an edit to the title also re-checks the URL.
        boolean urlValid = urlAction != null && urlAction.getEditDescription().toString().trim().length() > 5;
        // Set on every edit, even one that restores the original value.
        hasChanges = true;

        GuidedAction saveAction = findActionById(ACTION_SAVE);
        if (saveAction != null) {
            // Save stays disabled while the URL has five or fewer characters, for example after it
            // is cleared.
            saveAction.setEnabled(hasChanges && urlValid);
            notifyActionChanged(findActionPositionById(ACTION_SAVE));
        }
    }

    private void returnToPlaylists() {
        popBackStackToGuidedStepSupportFragment(CustomPlaylistsFragment.class, 0);
    }
}
