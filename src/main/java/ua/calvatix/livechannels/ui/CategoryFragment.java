/*
 * Shows one channel category as a page inside a leanback BrowseSupportFragment, with a child
 * ChannelRowsFragment listing the channels and an EPG grid beside it for the selected channel.
 * Left and right focus searches inside channels_list_frame go through focusSearchListener, which
 * calls showEpg to load or drop the EPG. showEpg fills epgAdapter from EpgRepository, and
 * setEpgVisible then moves the child between display mode 1 (list only) and 0 (EPG shown) and
 * reweights the layout. The category id and title come from newInstance arguments or saved state.
 * A one-shot layout listener gives both lists an odd row count, and clockTicker keeps an HH:mm
 * clock current while the page is resumed.
 */
package ua.calvatix.livechannels.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.Channel;
import ua.calvatix.livechannels.model.EPGRecord;
import ua.calvatix.livechannels.model.EpgRepository;
import ua.calvatix.livechannels.ui.presenters.EmptyPresenter;
import ua.calvatix.livechannels.ui.presenters.EpgPresenter;

public class CategoryFragment extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider {
    /**
     * Holds the EpgEntry items that epgGrid shows through bridgeAdapter. showEpg fills it, and it
     * is cleared whenever the EPG is hidden.
     */
    private ArrayObjectAdapter epgAdapter;
    /**
     * Kept so onViewCreated can hand it to channelsFragment even when setChannelListener ran
     * before the view existed.
     */
    private ChannelRowsFragment.ChannelSelectionListener channelListener;
    /**
     * Built in the constructor, so it exists before any lifecycle call. Its display mode is the
     * state that the focus and back handlers branch on.
     */
    private ChannelRowsFragment channelsFragment;
    private TextView clockView;
    /**
     * Built lazily by getMainFragmentAdapter around channelsFragment. onCreate calls that getter
     * first, so the field is set from then on.
     */
    private RowsSupportFragment.MainFragmentAdapter mainFragmentAdapter;
    private VerticalGridView epgGrid;
    private TextView titleView;
    private CompositeDisposable disposables;
    /**
     * The subscription of the most recent EPG load, replaced on each showEpg call.
     */
    private Disposable epgDisposable;
    /**
     * Stays 0 when neither saved state nor the arguments carry cat_id.
     */
    private int catId = 0;
    private String title = "";
    /**
     * Connects epgAdapter and its presenter selector to epgGrid. Both are set in onCreate, and the
     * grid is attached in onViewCreated.
     */
    final ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter();
    View rootView;
    /**
     * Bound to the looper of the thread that constructs the fragment; clockTicker posts itself
     * here.
     */
    private Handler clockHandler = new Handler();
    /**
     * Formats 24-hour hours and minutes, for example 14:05, in the default time zone.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * attachFocusListener installs this on channels_list_frame. Returning null lets
     * ChannelsListFrame fall back to the normal focus search.
     */
    private final ChannelsListFrame.OnFocusSearchListener focusSearchListener = new ChannelsListFrame.OnFocusSearchListener() {
        @Override
        public View onFocusSearch(final View focused, int direction) {
            // Only horizontal moves are intercepted. Up and down moves, and any move made while
            // channelsFragment is null, fall through to null.
            if ((direction == View.FOCUS_RIGHT || direction == View.FOCUS_LEFT) && channelsFragment != null) {
                // Moving right from the plain list marks the focused row selected and sends focus
                // to epgGrid. The EPG load is posted 10 ms later, so it runs after this focus
                // search has returned.
                if (channelsFragment.getDisplayMode() == 1 && direction == View.FOCUS_RIGHT) {
                    focused.setSelected(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showEpg(true);
                        }
                    }, 10);
                    return epgGrid;
                } else if (channelsFragment.getDisplayMode() == 0 && direction == View.FOCUS_LEFT) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showEpg(false);
                        }
                    }, 10);
                    return channelsFragment.getVerticalGridView();
                } else if (channelsFragment.getDisplayMode() == 0 && direction == View.FOCUS_RIGHT) {
                    // prevent selection from going to epg view
                    return focused;
                }
            }
            return null;
        }
    };

    /**
     * Stops the clock chain and disposes every pending subscription, including an EPG load still
     * in flight. disposables is then nulled, so the removal guard in showEpg skips it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clockHandler != null){
            clockHandler.removeCallbacks(clockTicker);
        }
        if (disposables != null){
            disposables.dispose();
            disposables = null;
        }
        rootView = null;
    }

    /**
     * The clock runs only between onResume(), which starts it 100 ms later, and onPause() or onDestroy().
     */
    @Override
    public void onPause() {
        super.onPause();
        if (clockHandler != null){
            clockHandler.removeCallbacks(clockTicker);
        }
    }

    /**
     * Each resume posts exactly one new tick. onPause removed the earlier chain, so ticks do not
     * pile up across pause and resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        clockHandler.postDelayed(clockTicker, 100);
    }

    /**
     * The "title" and "cat_id" keys must match the ones read in onCreate(Bundle) and written in
     * onSaveInstanceState(Bundle).
     */
    static CategoryFragment newInstance(String catName, int catId){
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", catName);
        bundle.putInt("cat_id", catId);
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    /**
     * Creating the child here lets setChannelListener and getMainFragmentAdapter, which both use
     * it, work before any lifecycle callback.
     */
    public CategoryFragment(){
        channelsFragment = new ChannelRowsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches the title, the clock (the subtitle id) and the EPG grid, which onViewCreated,
        // updateClock and setEpgVisible use later.
        View view = inflater.inflate(R.layout.category_fragment, container, false);
        titleView = view.findViewById(R.id.title);
        clockView = view.findViewById(R.id.subtitle);
        epgGrid = view.findViewById(R.id.epgList);
        return view;
    }

    // Rounds an even row count down to the nearest odd number.
    private int toOddRowCount(int original) {
        // For example, 8 rows that fit give 7, and 9 stay 9.
        if (original % 2 == 0) {
            return original - 1;
        }
        return original;
    }

    // This watches for layout rendering events so we can resize the channel and epg lists to
    // fit on the screen
    final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
        @Override
        public void onGlobalLayout() {
            // Posting moves the resize out of the current layout pass, to a later run on the UI
            // thread.
            if (rootView != null && channelsFragment != null && epgGrid != null) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Activity activity = getActivity();
                            View channelListView = channelsFragment.getView();
                            if (activity != null && channelListView != null) {
                                // Worked example: a 720 px list with 90 px rows fits 8 rows, which
                                // becomes 7. With 12 px margins the height is 7*90 + 6*12 = 702
                                // px.
                                int availableHeight = channelListView.getHeight();
                                int rowHeight = activity.getResources().getDimensionPixelSize(R.dimen.channel_row_height);
                                int rowMargin = activity.getResources().getDimensionPixelSize(R.dimen.channel_row_top_margin);
                                int numRows = toOddRowCount(availableHeight / rowHeight);

                                // Due to margins, it's not exactly rowHeight per row.
                                // This formula accounts for the margins between rows.
                                int calculatedHeight = numRows * rowHeight + ((numRows - 1) * rowMargin);

                                // The channel list and the EPG grid both get the same computed
                                // height.
                                channelsFragment.getView().getLayoutParams().height = calculatedHeight;
                                epgGrid.getLayoutParams().height = calculatedHeight;

                                // we only want to resize the epg and channel layouts once
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                            }
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                });
            }
        }
    };

    /**
     * The child gets catId and the listener before the transaction attaches it, so the
     * loadChannels call in its onResume already sees them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        // Fires on each layout until layoutListener manages to size the lists and removes itself.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (channelsFragment != null){
            channelsFragment.setCatId(catId);
            if (channelListener != null){
                channelsFragment.setListener(channelListener);
            }

            // replace puts the child under channels_list. commit is asynchronous, so the child's
            // view appears on a later frame.
            FragmentTransaction tr = getChildFragmentManager().beginTransaction();
            tr.replace(R.id.channels_list, channelsFragment);
            tr.commit();
        }
        // Tells the browse host that this page's view exists. notifyDataReady below then reports
        // the page as loaded.
        if (mainFragmentAdapter != null) {
            mainFragmentAdapter.getFragmentHost().notifyViewCreated(mainFragmentAdapter);
        }
        if (titleView != null){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        epgGrid.setAdapter(bridgeAdapter);
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }



    /**
     * Safe to call before or after the view exists: the listener is stored for onViewCreated and
     * also passed straight to the child.
     */
    public void setChannelListener(ChannelRowsFragment.ChannelSelectionListener channelListener){
        this.channelListener = channelListener;
        if (channelsFragment != null){
            channelsFragment.setListener(channelListener);
        }
    }

    /**
     * Does nothing if getView() is null or the layout has no channels_list_frame. In that case no focus
     * redirection happens.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attachFocusListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments. Missing keys give catId 0 and an empty
        // title.
        super.onCreate(savedInstanceState);
        // Hides the host browse fragment's title view. This page shows its own title in titleView.
        getMainFragmentAdapter().getFragmentHost().showTitleView(false);
        if (savedInstanceState != null) {
            catId = savedInstanceState.getInt("cat_id", 0);
            title = savedInstanceState.getString("title", "") ;
        } else if (getArguments() != null){
            savedInstanceState = getArguments();
            catId = savedInstanceState.getInt("cat_id", 0);
            title = savedInstanceState.getString("title", "");
        }
        disposables = new CompositeDisposable();

        // Separator and placeholder rows get empty presenters, and EpgEntry items get
        // EpgPresenter.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(SeparatorRow.class, new EmptyPresenter(EmptyPresenter.TYPE_ITEM));
        presenterSelector.addClassPresenter(PlaceholderRow.class, new EmptyPresenter(EmptyPresenter.TYPE_FOOTER));
        presenterSelector.addClassPresenter(EpgEntry.class, new EpgPresenter());

        epgAdapter = new ArrayObjectAdapter(presenterSelector);
        bridgeAdapter.setAdapter(epgAdapter);
        bridgeAdapter.setPresenter(epgAdapter.getPresenterSelector());
    }

    /**
     * With true, fetches the selected channel's records and shows the grid when they arrive. With
     * false, clears the grid and hides it 100 ms later.
     */
    private void showEpg(boolean visible){
        if (epgAdapter == null){
            return;
        }
        // Only one EPG subscription is tracked at a time. The previous epgDisposable goes through
        // disposables.remove before a new one is stored.
        if (disposables != null && epgDisposable != null){
            // CompositeDisposable.remove also disposes the removed subscription, so an earlier,
            // slower load cannot deliver afterwards.
            disposables.remove(epgDisposable);
        }
        if (visible){
            // This is null when the selected row is a separator or a placeholder, and it is passed
            // to EpgRepository as it is.
            Channel channel = channelsFragment.getSelectedChannel();
            Single<List<EPGRecord>> obs = EpgRepository.getEpgRecords(getActivity(), channel);
            DisposableSingleObserver<List<EPGRecord>> observer = new DisposableSingleObserver<List<EPGRecord>>() {
                @Override
                public void onSuccess(List<EPGRecord> value) {
                    if (value != null) {
                        if (value.size() > 0) {
                            // Record times are compared in epoch seconds, with the end exclusive.
                            // For example, a record from 1000 to 1600 is current at now 1200 but
                            // not at now 1600.
                            long now = System.currentTimeMillis() / 1000;
                            List<Object> list = new ArrayList<>();
                            int currentEpg = 0;
                            for (EPGRecord item : value) {
                                if (item.getStart() <= now && item.getEnd() > now) {
                                    // Keeps the index of the last record that covers now. If no
                                    // record does, index 0 stays selected.
                                    currentEpg = list.size();
                                }
                                list.add(new EpgEntry(item));
                            }
                            // New entries go in at the front of epgAdapter, so currentEpg indexes
                            // them directly.
                            epgAdapter.addAll(0, list);
                            epgGrid.setSelectedPosition(currentEpg);
                        }
                        // An empty list still shows the grid. Only a null value or an error leaves
                        // it hidden.
                        setEpgVisible(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // An error is only logged; the display mode and visibility stay as they were.
                    Timber.e(e);
                }
            };
            obs.subscribe(observer);
            epgDisposable = observer;
            disposables.add(epgDisposable);
        } else {
            epgAdapter.clear();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEpgVisible(false);
                }
            }, 100);
        }
    }

    /**
     * Showing sets mode 0, makes the grid visible, gives the channel list weight 2 and focuses the
     * grid. Hiding makes the grid gone, sets weight 5 and then mode 1. The share the weight gives
     * depends on the EPG grid's own weight in the layout.
     */
    private void setEpgVisible(boolean visible){
        if (channelsFragment != null && visible){
            channelsFragment.setDisplayMode(0);
        }
        epgGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (getView() != null) {
            View channelsListView = getView().findViewById(R.id.channels_list);
            if (channelsListView != null) {
                ((LinearLayout.LayoutParams)channelsListView.getLayoutParams()).weight = visible ? 2 : 5;
            }
            if (visible) {
                epgGrid.requestFocus();
            }
        }
        if (channelsFragment != null && !visible){
            channelsFragment.setDisplayMode(1);
        }
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        // Builds one adapter around channelsFragment and reuses it, so onCreate and onViewCreated
        // reach the host through the same instance.
        if (mainFragmentAdapter == null) {
            mainFragmentAdapter = new RowsSupportFragment.MainFragmentAdapter(channelsFragment);
        }
        return mainFragmentAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cat_id", catId);
        outState.putString("title", title);
    }

    /**
     * Returns true, which consumes back, only while the EPG is shown (mode 0). It then clears and
     * hides the EPG the same way as the hiding branch of showEpg. Returning false leaves back to
     * the caller.
     */
    public boolean handleBackPressed(){
        if (channelsFragment != null && channelsFragment.getDisplayMode() == 0){
            epgAdapter.clear();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEpgVisible(false);
                }
            }, 100);
            return true;
        }
        return false;
    }

    /**
     * Fetches the child's channels again for this page's catId.
     */
    public void refreshChannels() {
        if (channelsFragment != null){
            channelsFragment.reloadForCategory(catId);
        }
    }

    /**
     * Makes the clock visible on its first tick, then writes the current time.
     */
    private void updateClock(){
        if (clockView != null) {
            clockView.setVisibility(View.VISIBLE);
            clockView.setText(TIME_FORMAT.format(new Date()));
        }
    }

    private void attachFocusListener() {
        View v = getView();
        if (v != null) {
            ChannelsListFrame listFrame = v.findViewById(R.id.channels_list_frame);
            if (listFrame != null) {
                listFrame.setOnFocusSearchListener(focusSearchListener);
            }
        }
    }

    /**
     * Reschedules itself every 1000 ms. removeCallbacks in onPause() and onDestroy() breaks the chain.
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run(){
            updateClock();
            clockHandler.postDelayed(this, 1000);
        }
    };
}
