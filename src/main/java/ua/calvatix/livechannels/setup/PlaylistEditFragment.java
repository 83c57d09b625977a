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

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.CustomPlaylistEntity;
import ua.calvatix.livechannels.model.CustomPlaylistRepository;
import ua.calvatix.livechannels.model.PlaylistInfo;
import ua.calvatix.livechannels.utils.UriUtils;

/**
 * Edits an existing playlist when the "PLAYLIST" argument holds a non-null value, otherwise
 * creates one. Save passes the values on to PlaylistActivationFragment instead of storing them
 * here.
 */
public class PlaylistEditFragment extends BaseSetupFragment {

    /**
     * Action ids must stay distinct because actions are looked up and dispatched by id.
     */
    private static final long ACTION_CANCEL = 1;

    private static final long ACTION_SAVE = 10;

    private static final long ACTION_TITLE = 5;
    private static final long ACTION_URL = 7;

    private static final long ACTION_DELETE = 20;
    private static final long ACTION_DELETE_YES = 21;
    private static final long ACTION_DELETE_CANCEL = 22;


    /**
     * Save is enabled only while this is true and the URL passes the length rule.
     */
    private boolean hasChanges = false;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is missing, a new playlist counts as changed and an existing one does
            // not.
            this.hasChanges = savedInstanceState.getBoolean("changed", !isEditingPlaylist());
        }
    }

    @Override
    public void a(List<GuidedAction> actions, Bundle savedInstanceState) {

        // Only checks for the key. isEditingPlaylist() also requires a non-null value. With a null
        // "PLAYLIST" the fields start empty and the delete actions are left out.
        boolean isEditingPlaylist = m().containsKey("PLAYLIST");

        String url = "", title = "";

        if (isEditingPlaylist) {
            PlaylistInfo playlist = (PlaylistInfo) m().getSerializable("PLAYLIST");
            if (playlist != null) {
                title = playlist.getName();
                url = playlist.getUrl();
            }
        } else {
            // A new playlist may arrive with a URL, e.g. a file path from the picker. Its display
            // name then becomes the default title.
            if (m().containsKey("PLAYLIST_URL_ARG")) {
                url = m().getString("PLAYLIST_URL_ARG");
                if (!TextUtils.isEmpty(url)) {
                    title = UriUtils.getDisplayName(h(), Uri.parse(url));
                }
            }
        }

        if (!TextUtils.isEmpty(url)) {
            addActionWithDescriptionAndCheckSet(h(), actions, ACTION_URL,
                    b(R.string.setup_channels_list_edit_url),
                    url, url, InputType.TYPE_TEXT_VARIATION_URI);
        } else {
            addActionWithDescriptionAndCheckSet(h(), actions, ACTION_URL,
                    b(R.string.setup_channels_list_edit_url),
                    b(R.string.setup_channels_list_edit_url_desc),
                    "http://", InputType.TYPE_TEXT_VARIATION_URI);
        }

        if (!TextUtils.isEmpty(title)) {
            addActionWithDescriptionAndCheckSet(h(), actions, ACTION_TITLE,
                    b(R.string.setup_channels_list_edit_title),
                    title, title, InputType.TYPE_CLASS_TEXT);
        } else {
            addActionWithDescriptionAndCheckSet(h(), actions, ACTION_TITLE,
                    b(R.string.setup_channels_list_edit_title),
                    b(R.string.setup_channels_list_edit_title_desc),
                    "", InputType.TYPE_CLASS_TEXT);
        }

        // A new playlist that arrived with a URL can be saved without further edits.
        if (!isEditingPlaylist() && !TextUtils.isEmpty(url)) {
            hasChanges = true;
        }

        boolean urlValid = !TextUtils.isEmpty(url) && url.trim().length() > 5;

        GuidedAction.BuilderBase builder = new GuidedAction.Builder(h())
                .a(ACTION_SAVE)
                .c(b(R.string.setup_channels_list_edit_save))
                .a(b(R.string.setup_channels_list_edit_save_desc))
                .d(hasChanges && urlValid);
        actions.add(builder.b());

        // Only an existing playlist can be deleted.
        if (isEditingPlaylist()) {
            addDeleteActions(actions);
        }

        addAction(h(), actions, ACTION_CANCEL, b(R.string.setup_cancel),
                b(R.string.setup_cancel_desc));
    }

    /**
     * Delete opens a confirmation. Only ACTION_DELETE_YES acts, and cancel just collapses it.
     */
    private void addDeleteActions(List<GuidedAction> actions) {
        ArrayList<GuidedAction> deleteActions = new ArrayList<>();

        addAction(h(), deleteActions, ACTION_DELETE_YES, b(R.string.setup_channels_list_edit_delete),
                b(R.string.setup_channels_list_edit_delete_confirm));

        addAction(h(), deleteActions, ACTION_DELETE_CANCEL, b(R.string.setup_cancel),
                b(R.string.setup_channels_list_edit_delete_cancel));

        addActionWithSubActions(h(), actions, ACTION_DELETE, b(R.string.setup_channels_list_edit_delete),
                b(R.string.setup_channels_list_edit_delete_desc), deleteActions);
    }

    private boolean isEditingPlaylist() {
        return m().containsKey("PLAYLIST") &&
                m().getSerializable("PLAYLIST") != null;
    }


    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putBoolean("changed", hasChanges);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = b(isEditingPlaylist() ? R.string.setup_channels_list_edit_desc
                : R.string.setup_channels_list_new_desc);

        String breadcrumb = b(R.string.settings_title);
        Drawable icon = h().getDrawable(R.drawable.ic_subscriptions);
        return new GuidanceStylist.Guidance(title, breadcrumb, b(R.string.app_name), icon);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        if ((int) action.b() == ACTION_URL) {
            updateUrlAction(action.j().toString());
        } else if ((int) action.b() == ACTION_TITLE) {
            updateTitleAction(action.j().toString());
        }
        return super.onGuidedActionEditedAndProceed(action);
    }

    @Override
    public void d(GuidedAction action) {
        int id = (int) action.b();
        if (id == ACTION_CANCEL) {
            // Cancel discards edits and returns to ChannelSettingsFragment.
            popBackStackToGuidedStepSupportFragment(ChannelSettingsFragment.class, 0);
        } else if (id == ACTION_SAVE) {
            savePlaylist();
        } else {
            h.a.a.c("Action is not defined");
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        int id = (int) action.b();
        if (id == ACTION_DELETE_YES) {
            deletePlaylist();
        } else {
            h.a.a.c("Action is not defined");
        }
        return super.onSubGuidedActionClicked(action);
    }

    private void savePlaylist() {
        GuidedAction titleAction = a(ACTION_TITLE);
        GuidedAction urlAction = a(ACTION_URL);
        if (titleAction == null || urlAction == null) {
            return;
        }

        // A new playlist becomes a CustomPlaylistEntity. Only that type gets the edited name and
        // URL, but the arguments below always carry the edited values.
        PlaylistInfo playlist = (PlaylistInfo) m().getSerializable("PLAYLIST");

        if (playlist == null) {
            playlist = new CustomPlaylistEntity();
        }
        if (playlist instanceof CustomPlaylistEntity) {
            ((CustomPlaylistEntity) playlist).setName(titleAction.j().toString());
            ((CustomPlaylistEntity) playlist).setUrl(urlAction.j().toString());
        }

        // Based on this fragment's arguments, so "PLAYLIST" and any other keys pass through to
        // activation.
        Bundle fragmentArgs = new Bundle(m());
        fragmentArgs.putString("PLAYLIST_URL_ARG", urlAction.j().toString());
        fragmentArgs.putString("PLAYLIST_TITLE_ARG", titleAction.j().toString());
        fragmentArgs.putInt("PLAYLIST_ID_ARG", playlist != null ? playlist.getId() : -1);
        fragmentArgs.putBoolean("PLAYLIST_EDITED", true);

        PlaylistActivationFragment fragment = new PlaylistActivationFragment();
        fragment.m(fragmentArgs);

        GuidedStepSupportFragment.add(y(), fragment);
    }

    private void deletePlaylist() {
        PlaylistInfo playlist = (PlaylistInfo) m().getSerializable("PLAYLIST");
        // Deleting needs an existing playlist, since its id is what gets removed.
        if (playlist == null) {
            return;
        }

        CustomPlaylistRepository.delete(h().getApplication(), playlist.getId());

        Toast.makeText(h(), R.string.playlist_deleted, Toast.LENGTH_SHORT).show();

        returnToPlaylists();
    }

    private void updateUrlAction(String newUrl) {
        GuidedAction titleAction = a(ACTION_URL);
        if (titleAction != null) {
            titleAction.d(newUrl);
            // An empty value falls back to the hint as the description.
            titleAction.c(TextUtils.isEmpty(newUrl) ? b(R.string.setup_channels_list_edit_url_desc) : newUrl);
            f(b(ACTION_URL));
        }
        updateSaveAction();
    }

    private void updateTitleAction(String newTitle) {
        GuidedAction titleAction = a(ACTION_TITLE);
        if (titleAction != null) {
            titleAction.d(newTitle);
            titleAction.c(TextUtils.isEmpty(newTitle) ? b(R.string.setup_channels_list_edit_title_desc) : newTitle);
            f(b(ACTION_TITLE));
        }
        updateSaveAction();
    }

    private void updateSaveAction() {
        GuidedAction urlAction = a(ACTION_URL);
        boolean urlValid = urlAction != null && urlAction.j().toString().trim().length() > 5;
        // Any edit marks the form changed, even one that restores the original value, so Save then
        // depends only on the URL length rule.
        hasChanges = true;

        GuidedAction saveAction = a(ACTION_SAVE);
        if (saveAction != null) {
            saveAction.b(hasChanges && urlValid);
            f(b(ACTION_SAVE));
        }
    }

    private void returnToPlaylists() {
        popBackStackToGuidedStepSupportFragment(CustomPlaylistsFragment.class, 0);
    }
}
