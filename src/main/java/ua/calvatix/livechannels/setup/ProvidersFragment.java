/*
 * Fetches a provider list from ProvidersApi and shows each valid provider as an expandable row
 * with one "make active" sub-action. Until the list arrives, a non-clickable loading row is shown;
 * once it loads, onCreateActions runs again over the stored copy and replaces the actions. The
 * list is kept across recreation through the saved instance state, so a restored fragment skips
 * the fetch. Choosing "make active" looks the provider up by id and opens the validation step with
 * its playlist URL and name.
 */
package ua.calvatix.livechannels.setup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.api.ProvidersApi;

public class ProvidersFragment extends BaseSetupFragment {

    /**
     * Created only when a fetch starts, so it stays null if the list came from saved state. onDestroy
     * checks for that.
     */
    private CompositeDisposable disposables;
    /**
     * Null means the list has not loaded yet, and onCreateActions shows the loading row in that
     * case.
     */
    private ArrayList<ProvidersApi.Provider> providers;

    private void loadProviders() {
        // The request runs on the io scheduler and results arrive on the main thread, where
        // actions can be replaced. The subscription is added to disposables so onDestroy can clear
        // it.
        disposables.add(ProvidersApi.fetchProviders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<ProvidersApi.Provider>>() {
                    @Override
                    public void accept(List<ProvidersApi.Provider> providers) throws Exception {
                        onProvidersLoaded(providers);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showLoadError(throwable);
                    }
                }));
    }

    /**
     * A failed fetch leaves providers null, so the loading row stays in place.
     */
    private void showLoadError(Throwable error) {
        Timber.e(error, "providersLoading");
        Toast.makeText(getActivity(), R.string.settings_msg_isp_list_failed, Toast.LENGTH_SHORT).show();
    }

    private void openProviderPlaylist(long providerId) {
        // Clicks that arrive before the list has loaded are ignored.
        if (providers == null) {
            return;
        }
        ProvidersApi.Provider selectedProvider = null;
        for (ProvidersApi.Provider provider : providers) {
            // Linear search by inext_id: if ids repeat, the first match wins, and an unknown id
            // opens nothing.
            if (provider.inext_id == providerId) {
                selectedProvider = provider;
                break;
            }
        }
        if (selectedProvider != null) {
            Bundle args = new Bundle(getArguments());
            args.putString("PLAYLIST_URL_ARG", selectedProvider.m3u_link);
            args.putString("PLAYLIST_TITLE_ARG", selectedProvider.name);
            args.putBoolean("PLAYLIST_MAKE_ACTIVE", true);
            // On top of the keys that CustomPlaylistsFragment also sends, this adds PLAYLIST_ISP
            // set to true.
            args.putBoolean("PLAYLIST_ISP", true);
            ValidationProgressFragment validationProgressFragment = new ValidationProgressFragment();
            validationProgressFragment.setArguments(args);
            GuidedStepSupportFragment.add(getParentFragmentManager(), validationProgressFragment);
        }
    }

    private void onProvidersLoaded(List<ProvidersApi.Provider> providers) {
        if (providers != null) {
            // The ArrayList copy is what onSaveInstanceState stores as a Serializable.
            this.providers = new ArrayList<>(providers);

            // An empty list is stored, but the loading row is not replaced.
            if (providers.size() > 0) {
                List<GuidedAction> actions = new ArrayList<>();

                onCreateActions(actions, null);
                setActions(actions);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            // clear disposes the pending fetch, so its callbacks do not run after the fragment is
            // destroyed.
            disposables.clear();
        }
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        if (providers != null) {
            for (ProvidersApi.Provider provider : providers) {
                List<GuidedAction> subActions = new ArrayList<>();

                // Null entries and those failing isValid get no row, so they can never be chosen.
                if (provider == null || !provider.isValid())
                    continue;

                // A provider with id 12 gets sub-action id 7012 and row id 5012, and
                // onSubGuidedActionClicked subtracts 7000 to recover 12.
                addAction(getActivity(), subActions, provider.inext_id + 7000, getString(R.string.setup_channels_list_make_active), getString(R.string.setup_channels_list_make_active_desc));
                addActionWithSubActions(getActivity(), actions, provider.inext_id + 5000, provider.name, provider.m3u_link, subActions);
            }
        } else {
            // The loading row has no id and is info-only and disabled, so it cannot be clicked.
            actions.add(new GuidedAction.Builder(getActivity())
                    .title(R.string.settings_info_loading)
                    .multilineDescription(false)
                    .infoOnly(true)
                    .enabled(false)
                    .build());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate, so anything super.onCreate does already sees the saved list.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("providers")) {
                // The cast relies on the bundle holding what onSaveInstanceState stored under the
                // same key.
                providers = (ArrayList<ProvidersApi.Provider>) savedInstanceState.getSerializable("providers");
            }
        }
        super.onCreate(savedInstanceState);

        // A fetch starts only when nothing was restored. For example, after a rotation with a
        // loaded list, no request is made.
        if (providers == null) {
            disposables = new CompositeDisposable();
            loadProviders();
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int actionId = (int) action.getId();
        switch (actionId) {
            case 1:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            default:
                Timber.w("Action is not defined");
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (providers != null) {
            // Only a loaded list is saved. If the fragment is recreated while still loading,
            // nothing is restored and it fetches again.
            outState.putSerializable("providers", providers);
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // "make active" sub-actions carry the provider id offset by 7000
        if (action.getId() >= 7000) {
            openProviderPlaylist(action.getId() - 7000);
        }

        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.setup_channels_list_choose_isp);
        String description = getString(R.string.setup_channels_list_choose_isp_desc);
        Drawable icon = getActivity().getDrawable(R.drawable.ic_subscriptions);
        return new GuidanceStylist.Guidance(title, description, getString(R.string.app_name), icon);
    }

}
