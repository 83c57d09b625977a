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

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.api.ProvidersApi;

/**
 * Lists providers fetched from ProvidersApi. A provider's sub-action validates its M3U link and
 * makes it active, with PLAYLIST_ISP set.
 */
public class ProvidersFragment extends BaseSetupFragment {

    /**
     * Created only when a fetch starts, so it stays null if the list came from saved state. T
     * checks for that.
     */
    private io.reactivex.disposables.a disposables;
    /**
     * Null means the list is not loaded yet, and a placeholder row is shown. It stays an ArrayList
     * so it can be stored as Serializable.
     */
    private ArrayList<ProvidersApi.Provider> providers;

    private void loadProviders() {
        disposables.c(ProvidersApi.fetchProviders()
                .a(io.reactivex.w.b.a.a())
                .b(io.reactivex.b0.a.b())
                .a(new io.reactivex.x.f_2<List<ProvidersApi.Provider>>() {
                    @Override
                    public void a(List<ProvidersApi.Provider> providers) throws Exception {
                        onProvidersLoaded(providers);
                    }
                }, new io.reactivex.x.f_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        showLoadError(throwable);
                    }
                }));
    }

    private void showLoadError(Throwable error) {
        h.a.a.a(error, "providersLoading");
        Toast.makeText(h(), R.string.settings_msg_isp_list_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * The id has its 7000 offset already removed. Returns quietly if the list is not loaded or no
     * provider has that inext_id.
     */
    private void openProviderPlaylist(long providerId) {
        if (providers == null) {
            return;
        }
        ProvidersApi.Provider selectedProvider = null;
        for (ProvidersApi.Provider provider : providers) {
            if (provider.inext_id == providerId) {
                selectedProvider = provider;
                break;
            }
        }
        if (selectedProvider != null) {
            Bundle args = new Bundle(m());
            args.putString("PLAYLIST_URL_ARG", selectedProvider.m3u_link);
            args.putString("PLAYLIST_TITLE_ARG", selectedProvider.name);
            args.putBoolean("PLAYLIST_MAKE_ACTIVE", true);
            args.putBoolean("PLAYLIST_ISP", true);
            ValidationProgressFragment validationProgressFragment = new ValidationProgressFragment();
            validationProgressFragment.m(args);
            GuidedStepSupportFragment.a(y(), validationProgressFragment);
        }
    }

    /**
     * A null result keeps the placeholder. An empty list is stored but the actions are not
     * rebuilt.
     */
    private void onProvidersLoaded(List<ProvidersApi.Provider> providers) {
        if (providers != null) {
            this.providers = new ArrayList<>(providers);

            if (providers.size() > 0) {
                List<GuidedAction> actions = new ArrayList<>();

                a(actions, null);
                a(actions);
            }
        }
    }

    @Override
    public void T() {
        super.T();
        if (disposables != null) {
            disposables.a();
        }
    }

    @Override
    public void a(List<GuidedAction> actions, Bundle savedInstanceState) {
        if (providers != null) {
            for (ProvidersApi.Provider provider : providers) {
                List<GuidedAction> subActions = new ArrayList<>();

                // Null or invalid providers are skipped, so there may be fewer rows than
                // providers.
                if (provider == null || !provider.isValid())
                    continue;

                // For inext_id 3 the row is 5003 and its make-active sub-action is 7003. Ids must
                // stay below 2000 so the two ranges do not overlap.
                addAction(h(), subActions, provider.inext_id + 7000, b(R.string.setup_channels_list_make_active), b(R.string.setup_channels_list_make_active_desc));
                addActionWithSubActions(h(), actions, provider.inext_id + 5000, provider.name, provider.m3u_link, subActions);
            }
        } else {
            actions.add(new GuidedAction.Builder(h())
                    .c(R.string.settings_info_loading)
                    .g(false)
                    .f(true)
                    .d(false)
                    .b());
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // Restored before super.c, so anything super.c does already sees the saved list.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("providers")) {
                providers = (ArrayList<ProvidersApi.Provider>) savedInstanceState.getSerializable("providers");
            }
        }
        super.c(savedInstanceState);

        // A network fetch happens only when nothing was restored.
        if (providers == null) {
            disposables = new io.reactivex.disposables.a();
            loadProviders();
        }
    }

    @Override
    public void d(GuidedAction action) {
        int actionId = (int) action.b();
        switch (actionId) {
            case 1:
                h().setResult(Activity.RESULT_CANCELED);
                h().finish();
                break;
            default:
                h.a.a.c("Action is not defined");
                break;
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        // Saved only once loaded. When the key is missing on recreation, a new fetch starts.
        if (providers != null) {
            outState.putSerializable("providers", providers);
        }
    }

    @Override
    public boolean h(GuidedAction action) {
        // "make active" sub-actions carry the provider id offset by 7000
        if (action.b() >= 7000) {
            openProviderPlaylist(action.b() - 7000);
        }

        return super.h(action);
    }

    @Override
    public GuidanceStylist.Guidance n(Bundle savedInstanceState) {
        String title = b(R.string.setup_channels_list_choose_isp);
        String description = b(R.string.setup_channels_list_choose_isp_desc);
        Drawable icon = h().getDrawable(R.drawable.ic_subscriptions);
        return new GuidanceStylist.Guidance(title, description, b(R.string.app_name), icon);
    }

}
