package ua.calvatix.livechannels.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.c1;
import androidx.leanback.widget.h_2;
import androidx.leanback.widget.k0;
import androidx.leanback.widget.t0;
import androidx.leanback.widget.z;

import java.util.ArrayList;
import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.Category;
import ua.calvatix.livechannels.model.CategoryStore;

/**
 * Browse screen with one header per category. Each selected header gets its page from
 * RowFragmentFactory.
 */
public class ChannelBrowseFragment extends androidx.leanback.app.d_2 {
    private io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();
    private ChannelBrowseListener listener;
    private ChannelIdAdapter rowAdapter;

    public interface ChannelBrowseListener extends ChannelSelection.ChannelSelectionListener, SettingsFragment.SettingsListener {
    }

    private void setupRowAdapter() {
        rowAdapter = new ChannelIdAdapter(new k0());
        a(rowAdapter);

        // Posting the load runs it about 10 ms later on this thread's looper, not inside c().
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCategories();

                B0();
            }
        }, 10);
    }

    private void setupBrowseStyle() {
        k(2);
        j(false);
        i(false);
        j(d.f.d.c.f_2.a(A(), R.color.fastlane_background, null));

        A0();
    }

    /**
     * Returns false whenever the current row fragment is not a CategoryFragment.
     */
    public boolean isChannelsPageShown() {
        if (E0() instanceof CategoryFragment) {
            return ((CategoryFragment) E0()).handleBackPressed();
        }
        return false;
    }

    public void focusCurrentRow() {
        if (E0() != null && E0().H() != null) {
            E0().H().requestFocus();
        }

        if (disposables != null) {
            disposables.a();
        }
    }

    @Override
    public void T() {
        super.T();

        disposables.dispose();
    }

    /**
     * Rebuilds every header from the stored categories. Headers run in this order: all channels,
     * each category in list order, then settings.
     */
    public void loadCategories() {
        disposables.c(CategoryStore.getCategories(ChannelBrowseFragment.this.h())
                .b(io.reactivex.b0.a.b())
                .a(io.reactivex.w.b.a.a())
                .c(new io.reactivex.observers.d_2<List<Category>>() {
                    @Override
                    public void a(List<Category> categories) {
                        int lastCategoryId = CategoryStore.getLastCategory(ChannelBrowseFragment.this.h());
                        // Read before the rows are replaced, so it holds the row that was shown
                        // before this update.
                        long selectedRowId = rowAdapter.b(G0());
                        final List<c1> rows = new ArrayList<>();
                        // Stays 0, the all-channels header, when no category matches the last
                        // category id.
                        int categoryPosition = 0;

                        z channelsHeaderItem = new z(0, ChannelBrowseFragment.this.b(R.string.all_channels_category));
                        rows.add(new t0(channelsHeaderItem));

                        for (Category category : categories) {
                            z headerItem = new z(category.getId(), category.getName());
                            // With categories 5 and 7 and last id 7, the rows are [0, 5, 7, -1]
                            // and categoryPosition is 2. With duplicate ids the last match wins.
                            if (category.getId() == lastCategoryId) {
                                categoryPosition = rows.size();
                            }
                            rows.add(new t0(headerItem));
                        }

                        // Id -1 is the value RowFragmentFactory checks to build the settings page.
                        z settingsHeaderItem = new z(-1, ChannelBrowseFragment.this.b(R.string.settings_title));
                        rows.add(new t0(settingsHeaderItem));

                        rowAdapter.a(rows, new h_2() {
                            @Override
                            public boolean a(Object o, Object n) {
                                return o instanceof t0 && n instanceof t0
                                        && ((t0) o).b() == ((t0) n).b();
                            }

                            @Override
                            public boolean b(Object o, Object n) {
                                return o instanceof t0 && n instanceof t0
                                        && ((t0) o).b() == ((t0) n).b();
                            }
                        });

                        // A changed row selects the remembered category. The same row keeps its
                        // page and only reloads its channels.
                        long rowId = rowAdapter.b(categoryPosition);
                        if (selectedRowId != rowId) {
                            l(categoryPosition);
                        } else if (E0() instanceof CategoryFragment) {
                            ((CategoryFragment) E0()).refreshChannels();
                        }
                    }

                    // On failure the headers keep their previous content.
                    @Override
                    public void onError(Throwable e) {
                        h.a.a.a(e);
                    }
                })
        );
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        view.setBackgroundColor(d.f.d.c.f_2.a(A(), R.color.details_background, null));
    }

    /**
     * Must be called before c(). The factory copies the listener when it is created, and later
     * calls do not reach it.
     */
    public void setListener(ChannelBrowseListener listener) {
        this.listener = listener;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        setupBrowseStyle();

        // Builds the style first, then the rows. The first load is only posted here and runs after
        // c() returns.
        setupRowAdapter();

        // Set up the row to fragment factory, so it will produce the fragment on demand
        F0().a(t0.class, new RowFragmentFactory(listener));
    }

    /**
     * Makes a new page each time a row asks for one. If the listener was null, the page gets none.
     */
    private static class RowFragmentFactory extends p {
        private final ChannelBrowseListener listener;

        public RowFragmentFactory(ChannelBrowseListener listener) {
            this.listener = listener;
        }

        @Override
        public Fragment a(Object rowObj) {
            c1 row = (c1) rowObj;

            // The row with id -1 is the settings row
            if (row.b() == -1){
                SettingsFragment settingsFragment = new SettingsFragment();
                if (this.listener != null) {
                    settingsFragment.setListener(this.listener);
                }
                return settingsFragment;
            }

            // The long id is cast to int for CategoryFragment.
            CategoryFragment categoryFragment = CategoryFragment.newInstance(row.a().d(), (int) row.a().c());
            if (this.listener != null) {
                categoryFragment.setChannelListener(this.listener);
            }
            return categoryFragment;
        }
    }
}
