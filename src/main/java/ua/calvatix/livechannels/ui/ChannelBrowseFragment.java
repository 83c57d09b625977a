/*
 * Runs the main browse screen: page rows for all channels, each stored category and settings, each
 * turned on demand into a CategoryFragment or SettingsFragment by the factory registered in
 * onCreate. onCreate styles the browser, installs the row adapter and posts the first call to
 * loadCategories, which fetches categories on an io thread and rebuilds the rows on the main
 * thread. After a rebuild it selects the last used category or, if that row is already selected,
 * refreshes its channels. The listener must be set before onCreate, and the disposable set shared
 * by loads is cleared in focusCurrentRow and disposed in onDestroy.
 */
package ua.calvatix.livechannels.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.HeaderItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.Category;
import ua.calvatix.livechannels.model.CategoryStore;

public class ChannelBrowseFragment extends BrowseSupportFragment {
    /**
     * Holds the category load subscriptions; after onDestroy disposes it, any load added later is
     * disposed at once and never delivers.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private ChannelBrowseListener listener;
    /**
     * Maps positions to row ids through getId; loadCategories compares ids read from it before and
     * after replacing its items.
     */
    private ChannelIdAdapter rowAdapter;

    /**
     * One object serves both child kinds: CategoryFragment takes it as a channel listener and
     * SettingsFragment as a settings listener.
     */
    public interface ChannelBrowseListener extends ChannelRowsFragment.ChannelSelectionListener, SettingsFragment.SettingsListener {
    }

    private void setupRowAdapter() {
        rowAdapter = new ChannelIdAdapter(new ListRowPresenter());
        setAdapter(rowAdapter);

        // Posting the load runs it about 10 ms later on this thread's looper, not inside onCreate().
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCategories();

                // Pairs with prepareEntranceTransition in setupBrowseStyle; loadCategories only
                // subscribes, so the transition starts before the rows arrive.
                startEntranceTransition();
            }
        }, 10);
    }

    private void setupBrowseStyle() {
        setHeadersState(HEADERS_HIDDEN);
        setHeadersTransitionOnBackEnabled(false);
        enableMainFragmentScaling(false);
        setBrandColor(ResourcesCompat.getColor(getResources(), R.color.fastlane_background, null));

        prepareEntranceTransition();
    }

    public boolean handleBackPressed() {
        // Lets the visible category page consume Back first; false tells the caller nothing here
        // handled it, which is also the result on the settings page.
        if (getMainFragment() instanceof CategoryFragment) {
            return ((CategoryFragment) getMainFragment()).handleBackPressed();
        }
        return false;
    }

    public void focusCurrentRow() {
        if (getMainFragment() != null && getMainFragment().getView() != null) {
            getMainFragment().getView().requestFocus();
        }

        if (disposables != null) {
            // clear() cancels any category load still in flight but keeps the set usable for later
            // loads, unlike dispose() in onDestroy.
            disposables.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        disposables.dispose();
    }

    public void loadCategories() {
        disposables.add(CategoryStore.getCategories(getActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Category>>() {
                    @Override
                    public void onSuccess(List<Category> categories) {
                        // A saved id that matches no category leaves categoryPosition at 0, the
                        // all-channels row.
                        int lastCategoryId = CategoryStore.getLastCategory(getActivity());
                        // Read before setItems so the old selection can be compared with the row
                        // that will be selected afterwards.
                        long selectedRowId = rowAdapter.getId(getSelectedPosition());
                        final List<Row> rows = new ArrayList<>();
                        int categoryPosition = 0;

                        // Row ids come from header ids: 0 marks all channels, category ids follow
                        // in list order and -1 marks settings, which RowFragmentFactory relies on.
                        HeaderItem channelsHeaderItem = new HeaderItem(0, getString(R.string.all_channels_category));
                        rows.add(new PageRow(channelsHeaderItem));

                        for (Category category : categories) {
                            HeaderItem headerItem = new HeaderItem(category.getId(), category.getName());
                            // With categories 5 and 7 and a saved id of 7, rows become [0, 5, 7,
                            // -1] and categoryPosition becomes 2; if two categories share the id,
                            // the later one wins.
                            if (category.getId() == lastCategoryId) {
                                categoryPosition = rows.size();
                            }
                            rows.add(new PageRow(headerItem));
                        }

                        HeaderItem settingsHeaderItem = new HeaderItem(-1, getString(R.string.settings_title));
                        rows.add(new PageRow(settingsHeaderItem));

                        // Both callbacks compare only row ids, so rows whose ids survive are kept
                        // and only added or removed rows change.
                        rowAdapter.setItems(rows, new DiffCallback() {
                            @Override
                            public boolean areContentsTheSame(Object oldItem, Object newItem) {
                                return oldItem instanceof PageRow && newItem instanceof PageRow
                                        && ((PageRow) oldItem).getId() == ((PageRow) newItem).getId();
                            }

                            @Override
                            public boolean areItemsTheSame(Object oldItem, Object newItem) {
                                return oldItem instanceof PageRow && newItem instanceof PageRow
                                        && ((PageRow) oldItem).getId() == ((PageRow) newItem).getId();
                            }
                        });

                        long rowId = rowAdapter.getId(categoryPosition);
                        // A different id means the saved category is not the current row, so it
                        // gets selected; the same id keeps the page and only reloads its channels.
                        if (selectedRowId != rowId) {
                            setSelectedPosition(categoryPosition);
                        } else if (getMainFragment() instanceof CategoryFragment) {
                            ((CategoryFragment) getMainFragment()).refreshChannels();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the existing rows and selection stay as they
                        // were.
                        Timber.e(e);
                    }
                })
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.details_background, null));
    }

    /**
     * Must be called before onCreate(). The factory copies the listener when it is created, and later
     * calls do not reach it.
     */
    public void setListener(ChannelBrowseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupBrowseStyle();

        // Builds the style first, then the rows. The first load is only posted here and runs after
        // onCreate() returns.
        setupRowAdapter();

        // Set up the row to fragment factory, so it will produce the fragment on demand
        getMainFragmentRegistry().registerFragment(PageRow.class, new RowFragmentFactory(listener));
    }

    private static class RowFragmentFactory extends FragmentFactory<Fragment> {
        private final ChannelBrowseListener listener;

        public RowFragmentFactory(ChannelBrowseListener listener) {
            this.listener = listener;
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            // Every row in this adapter is a PageRow, so the cast holds; the row id alone decides
            // which fragment kind is built.
            Row row = (Row) rowObj;

            // The row with id -1 is the settings row
            if (row.getId() == -1){
                SettingsFragment settingsFragment = new SettingsFragment();
                // A null listener leaves the child without one, which is the case when setListener
                // was not called before onCreate.
                if (this.listener != null) {
                    settingsFragment.setListener(this.listener);
                }
                return settingsFragment;
            }

            // The header id narrows to int as the category id; the all-channels row passes 0 with
            // its title.
            CategoryFragment categoryFragment = CategoryFragment.newInstance(row.getHeaderItem().getName(), (int) row.getHeaderItem().getId());
            if (this.listener != null) {
                categoryFragment.setChannelListener(this.listener);
            }
            return categoryFragment;
        }
    }
}
