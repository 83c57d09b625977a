/*
 * Lists playlist files found on the device and lets the user pick one in a leanback guided step.
 * onCreate starts an RxJava load of PlaylistUtils.listPlaylistFiles on the io scheduler, first
 * obtaining READ_EXTERNAL_STORAGE on API 23 and later. Until the load finishes, the step shows a
 * single disabled loading row. The sorted files are kept in playlistFiles, turned into one row per
 * file with a "select" sub-action, and saved in the instance state so that a recreated fragment
 * skips the load. Picking a file either revalidates an already stored playlist with the same path
 * or opens PlaylistEditFragment to create one.
 */
package ua.calvatix.livechannels.setup;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.CustomPlaylist;
import ua.calvatix.livechannels.model.CustomPlaylistStore;
import ua.calvatix.livechannels.utils.PlaylistUtils;

public class PlaylistFilePickerFragment extends BaseSetupFragment {

    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 89117;

    private CompositeDisposable loadSubscription;
    /**
     * Action ids come from positions in this list, so it must keep the same order between building
     * the rows and handling a click.
     */
    private ArrayList<File> playlistFiles;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate runs. A restored list means the load below is skipped.
        if (savedInstanceState != null) {
            // GuidedStepSupportFragment builds its actions inside super.onCreate through
            // onCreateActions. The list must be in place first so that the restored rows show
            // files rather than the loading entry.
            if (savedInstanceState.containsKey("files")) {
                playlistFiles = (ArrayList<File>) savedInstanceState.getSerializable("files");
            }
        }
        super.onCreate(savedInstanceState);

        // The subscription is created only when a load starts, so it stays null after a restore
        // and onDestroy() checks for that.
        if (playlistFiles == null) {
            loadSubscription = new CompositeDisposable();
            loadPlaylistFiles();
        }
    }

    private void loadPlaylistFiles() {
        // On API 23 and later without the permission, the load waits for
        // onRequestPermissionsResult, which calls this method again once the permission is
        // granted. If it is denied, the loading row stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
            return;
        }
        // Added to loadSubscription so onDestroy() can dispose a load still pending when the fragment goes
        // away.
        loadSubscription.add(PlaylistUtils.listPlaylistFiles(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> files) throws Exception {
                        // Runs on the main thread because of observeOn, so the rows can be
                        // replaced directly.
                        onFilesLoaded(files);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A listing error takes the same path as an empty result.
                        showLoadError(throwable);
                    }
                }));
    }

    private void showLoadError(Throwable throwable) {
        if (throwable != null) {
            Timber.e(throwable, "filesLoading");
        }
        // On failure or when no files are found, the user sees a toast and is taken back to
        // CustomPlaylistsFragment.
        Toast.makeText(getActivity(), R.string.m3u_files_search_failed, Toast.LENGTH_SHORT).show();
        popBackStackToGuidedStepSupportFragment(CustomPlaylistsFragment.class, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadSubscription != null) {
            loadSubscription.clear();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_READ_EXTERNAL_STORAGE) {
            // Only the first result is checked, since a single permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPlaylistFiles();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (playlistFiles != null) {
            outState.putSerializable("files", playlistFiles);
        }
    }

    private void onFilesLoaded(List<File> files) {
        // An empty list is treated like a load error.
        if (files == null || files.size() <= 0) {
            showLoadError(null);
            return;
        }
        playlistFiles = new ArrayList<>(files);
        // Sorts by name without regard to case, so "b.m3u", "A.m3u", "c.m3u" become A, b, c. This
        // order also fixes the action ids.
        Collections.sort(playlistFiles, new Comparator<File>() {
            @Override
            public int compare(File file, File file2) {
                return file.getName().compareToIgnoreCase(file2.getName());
            }
        });

        ArrayList<GuidedAction> actions = new ArrayList<>();
        // Rebuilds the rows through the same onCreateActions used at creation, replacing the
        // loading row; null means there is no saved state.
        onCreateActions(actions, null);
        setActions(actions);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        if (playlistFiles != null) {
            // File actions use ids from 5000, their "select" sub-actions ids from 7000
            for (int index = 0; index < playlistFiles.size(); index++) {
                File file = playlistFiles.get(index);

                ArrayList<GuidedAction> subActions = new ArrayList<>();
                // For example, the file at index 3 gets row 5003 and select sub-action 7003.
                // onSubGuidedActionClicked subtracts 7000 to get the index back.
                addAction(getActivity(), subActions, 7000 + index, getString(R.string.setup_channels_list_select),
                        getString(R.string.setup_channels_list_select_desc));

                // Each row shows the file name as its title and the parent directory as its
                // description.
                addActionWithSubActions(getActivity(), actions, 5000 + index, file.getName(), file.getParent(),
                        subActions);
            }
        } else {
            // A placeholder shown until onFilesLoaded replaces the actions.
            actions.add(new GuidedAction.Builder(getActivity())
                    .title(R.string.settings_info_loading)
                    .multilineDescription(false)
                    .infoOnly(true)
                    .enabled(false)
                    .build());
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.setup_channels_list_select_file);
        String description = getString(R.string.setup_channels_list_select_file_desc);
        Drawable icon = getActivity().getDrawable(R.drawable.ic_subscriptions);
        return new GuidanceStylist.Guidance(title, description, getString(R.string.app_name), icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int id = (int) action.getId();
        // File rows fall through to the warning, because selection happens only through their
        // sub-actions.
        if (id == 1) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else {
            Timber.w("Action is not defined");
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Any sub-action id of 7000 or more is taken as a file selection.
        if (action.getId() >= 7000) {
            int fileIndex = (int) (action.getId() - 7000);
            openPlaylistFile(fileIndex);
        }
        return super.onSubGuidedActionClicked(action);
    }

    private void openPlaylistFile(int fileIndex) {
        // An index past the end of the list is ignored.
        if (playlistFiles == null || playlistFiles.size() <= fileIndex) {
            return;
        }
        File file = playlistFiles.get(fileIndex);
        if (file == null) {
            return;
        }
        String path = file.getPath();
        // A stored playlist is looked up by using the file path as its URL.
        CustomPlaylist savedPlaylist = CustomPlaylistStore.getCustomPlaylistByUrl(getActivity(), path);
        BaseSetupFragment fragment;
        if (savedPlaylist != null) {
            // For a playlist that is already stored, editing is skipped and its stored URL and
            // name go to validation with PLAYLIST_MAKE_ACTIVE set.
            Bundle fragmentArgs = new Bundle(getArguments());
            fragmentArgs.putString("PLAYLIST_URL_ARG", savedPlaylist.getUrl());
            fragmentArgs.putString("PLAYLIST_TITLE_ARG", savedPlaylist.getName());
            fragmentArgs.putBoolean("PLAYLIST_MAKE_ACTIVE", true);

            fragment = new ValidationProgressFragment();
            fragment.setArguments(fragmentArgs);

        } else {
            fragment = new PlaylistEditFragment();
            fragment.setArguments(new Bundle(getArguments()));
            // Removing "PLAYLIST" puts the edit form in create mode. There the path in
            // PLAYLIST_URL_ARG fills in the URL, its file name becomes the title, and the form
            // counts as changed.
            fragment.getArguments().remove("PLAYLIST");
            fragment.getArguments().putString("PLAYLIST_URL_ARG", path);
        }

        // Whichever step was chosen is pushed on top of this picker.
        GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
    }

}
