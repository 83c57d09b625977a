/*
 * Shows a progress row while a playlist URL is downloaded to a cache file and parsed on an io
 * thread. The resulting count drives navigation. A positive count shows a toast, saves the
 * playlist first if it was edited, and then either activates it and pushes SyncProgressFragment or
 * pushes ValidationCompletedFragment. Zero or a negative code shows a matching toast and pops
 * back. resultsShown and the subscription container tie the work to the lifecycle: work is dropped
 * on pause and restarted on start, and once results were shown a later start pops back instead.
 */
package ua.calvatix.livechannels.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.m3u.Playlist;
import ua.calvatix.livechannels.model.CustomPlaylistStore;
import ua.calvatix.livechannels.sync.PlaylistSync;
import ua.calvatix.livechannels.utils.FileUtils;
import ua.calvatix.livechannels.utils.PlaylistUtils;

public class ValidationProgressFragment extends BaseSetupFragment {
    /**
     * Set once a positive count has been handled. When this fragment is started again, for example
     * on returning from the next step, onStart pops back instead of downloading the playlist a
     * second time.
     */
    private boolean resultsShown = false;
    /**
     * Holds the running validation so onPause can cancel it. clear() leaves the container usable
     * for the next onStart.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Drawable icon = getActivity().getDrawable(R.drawable.ic_live_tv);
        return new GuidanceStylist.Guidance(getString(R.string.setup_channels_list_testing),
                getArguments().getString("PLAYLIST_URL_ARG"), getString(R.string.app_name), icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // A single info-only row that is never clicked. The custom item layout from
        // onCreateActionsStylist draws it as the progress view.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.syncing_progress_title))
                .infoOnly(true)
                .build());
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Wizard_Setup_NoSelector;
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new GuidedActionsStylist(){
            @Override
            public int onProvideItemLayoutId() {
                return R.layout.setup_progress;
            }
        };
    }

    @Override
    public void onPause() {
        // Cancelling here means the result callback never runs while the fragment is paused. A
        // result that was still pending is lost, and the next onStart downloads again.
        subscriptions.clear();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any earlier subscription is dropped first, so at most one validation is tracked at a
        // time.
        subscriptions.clear();
        if (resultsShown) {
            // -5 matches none of the toast cases in onValidationFinished, so this only pops back,
            // with no message.
            onValidationFinished(-5);
            return;
        }

        // Without a URL argument nothing is started and the screen stays on the progress row.
        if (getArguments().containsKey("PLAYLIST_URL_ARG")) {
            subscriptions.add(
                    validatePlaylist(getActivity().getApplicationContext(), getArguments().getString("PLAYLIST_URL_ARG"))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer count) throws Exception {

                                    // Only a positive count moves forward. 0, -1 and -4 go to
                                    // onValidationFinished to be reported.
                                    if (count > 0) {
                                        showFoundChannels(count);
                                    } else {
                                        onValidationFinished(count);
                                    }
                                }
                            }));
        }
    }

    private void showFoundChannels(int count) {
        resultsShown = true;
        if (getArguments().containsKey("PLAYLIST_URL_ARG")) {
            Toast.makeText(getActivity(), getString(
                    R.string.setup_info_channels_found,
                    Integer.toString(count)), Toast.LENGTH_SHORT).show();

            // An edited playlist is saved under PLAYLIST_ID_ARG, or -1 when that key is absent.
            // This happens before the branch below, so it is stored whether or not it is made
            // active.
            if (getArguments().getBoolean("PLAYLIST_EDITED", false)) {
                int customPlaylistId = getArguments().getInt("PLAYLIST_ID_ARG", -1);
                CustomPlaylistStore.saveCustomPlaylist(getActivity().getApplication(), customPlaylistId,
                        getArguments().getString("PLAYLIST_TITLE_ARG"), getArguments().getString("PLAYLIST_URL_ARG"));

                Toast.makeText(getActivity(), R.string.playlist_saved, Toast.LENGTH_SHORT).show();
            }

            BaseSetupFragment nextFragment;
            // PLAYLIST_MAKE_ACTIVE skips the completed screen and does what its make-active action
            // does: select the playlist, then sync with flush.
            if (getArguments().getBoolean("PLAYLIST_MAKE_ACTIVE", false)){
                PlaylistUtils.saveSelectedPlaylistTitle(getActivity(), getArguments().getString("PLAYLIST_TITLE_ARG"));
                PlaylistUtils.saveSelectedPlaylistUri(getActivity(), getArguments().getString("PLAYLIST_URL_ARG"));

                nextFragment = new SyncProgressFragment();
                Bundle bundle = new Bundle(getArguments());
                bundle.putBoolean(SyncProgressFragment.KEY_FLUSH_CHANNELS, true);
                nextFragment.setArguments(bundle);
            } else {
                nextFragment = new ValidationCompletedFragment();
                // The copy already holds these keys, and they are written again explicitly. If
                // PLAYLIST_EDITED is absent it gets false, and the flush flag is set as well.
                Bundle bundle = new Bundle(getArguments());
                bundle.putString("PLAYLIST_TITLE_ARG", getArguments().getString("PLAYLIST_TITLE_ARG"));
                bundle.putString("PLAYLIST_URL_ARG", getArguments().getString("PLAYLIST_URL_ARG"));
                bundle.putBoolean(SyncProgressFragment.KEY_FLUSH_CHANNELS, true);
                bundle.putBoolean("PLAYLIST_EDITED", getArguments().getBoolean("PLAYLIST_EDITED", false));
                nextFragment.setArguments(bundle);
            }
            GuidedStepSupportFragment.add(getParentFragmentManager(), nextFragment);

        }
    }

    private void onValidationFinished(int result) {
        // Code -1 means an error, -4 means the download failed and 0 means no channels were found.
        // Any other code, such as the -5 from onStart, shows no toast.
        if (-1 == result) {
            Toast.makeText(getActivity(),
                    R.string.setup_channels_validation_error,
                    Toast.LENGTH_LONG).show();
        } else if (-4 == result) {
            Toast.makeText(getActivity(),
                    R.string.setup_channels_validation_notfound,
                    Toast.LENGTH_LONG).show();
        } else if (result == 0) {
            Toast.makeText(getActivity(),
                    R.string.setup_channels_validation_empty,
                    Toast.LENGTH_LONG).show();
        }
        // The back target is PlaylistEditFragment for an edited playlist, otherwise
        // ProvidersFragment when PLAYLIST_ISP is set, otherwise CustomPlaylistsFragment.
        popBackStackToGuidedStepSupportFragment(getArguments().getBoolean("PLAYLIST_EDITED", false)
                ? PlaylistEditFragment.class
                : getArguments().getBoolean("PLAYLIST_ISP", false)
                ? ProvidersFragment.class
                : CustomPlaylistsFragment.class, 0);
    }

    // Emits the channel count, -1 on error, -4 if the playlist could not be downloaded
    private static Single<Integer> validatePlaylist(final Context context, String playlistUrl) {
        try {
            // A fixed file name in the playlists cache folder is used, so each validation writes
            // over the file from the one before.
            final File playlistFile = new File(
                    FileUtils.getCacheFile(context, "playlists"), "validate.m3u");

            final Uri playlistUri = Uri.parse(playlistUrl);

            return Single.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try {
                        // An exception from the download is logged and treated like a failed
                        // download, so it ends as -4 and not -1.
                        return PlaylistUtils.downloadPlaylist(context, playlistUri, playlistFile);
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                    return false;
                }
            }).flatMap(new Function<Boolean, SingleSource<Integer>>() {
                @Override
                public SingleSource<Integer> apply(final Boolean result) throws Exception {
                    if (!result)
                        return Single.just(-4);

                    // Parsing is a second callable chained by flatMap, so it only runs after a
                    // successful download and on the thread that delivered that result, which is
                    // io here.
                    return Single.fromCallable(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            try {
                                Playlist playlist = PlaylistSync.parsePlaylist(context, playlistFile);
                                // A null playlist or a null channel list falls through to 0, the
                                // empty case. An exception while parsing gives -1 instead.
                                if (playlist != null && playlist.getChannels() != null)
                                    return playlist.getChannels().size();
                            } catch (Exception ex) {
                                Timber.e(ex);
                                return -1;
                            }
                            return 0;
                        }
                    });
                }
            });
        } catch (Exception ex) {
            Timber.e(ex);
        }

        // This is reached only when building the chain threw, for example while creating the cache
        // file path.
        return Single.just(-1);
    }
}
