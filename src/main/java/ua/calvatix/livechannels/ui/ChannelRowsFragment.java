/*
 * Lists one category's channels as leanback rows whose selection wraps around. loadChannels
 * fetches channels from ChannelStore on an io thread and delivers them on the main thread.
 * showChannels then places them between a SeparatorRow header and a PlaceholderRow footer and
 * diffs them into rowsAdapter, keeping the selection or moving it to the last played channel. The
 * grid selection listener turns a selection on either edge row into a jump to the opposite end.
 * Clicks go through onChannelChosen to the ChannelSelectionListener. onViewCreated sets up Glide
 * logo loading and the presenter, whose layout follows displayMode as set by CategoryFragment.
 */
package ua.calvatix.livechannels.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

import ua.calvatix.livechannels.model.CategoryStore;
import ua.calvatix.livechannels.model.Channel;
import ua.calvatix.livechannels.model.ChannelStore;
import ua.calvatix.livechannels.ui.presenters.ChannelPresenter;
import ua.calvatix.livechannels.ui.presenters.EmptyPresenter;
import ua.calvatix.livechannels.utils.GlideRequestBuilder;
import ua.calvatix.livechannels.utils.GlideRequests;
import ua.calvatix.livechannels.utils.GlideUtils;

public class ChannelRowsFragment extends RowsSupportFragment implements ListPreloader.PreloadModelProvider<Channel> {
    /**
     * Built on the first showChannels call and reused after that. Whether it is set is how
     * showChannels tells a first load from a reload.
     */
    private ChannelAdapter rowsAdapter;
    /**
     * Null until onViewCreated. showChannels and setDisplayMode rely on it.
     */
    private ChannelPresenter channelPresenter;
    /**
     * The Glide request shared by the presenter and by logo preloading.
     */
    private GlideRequestBuilder<Drawable> logoLoader;
    private ChannelSelectionListener listener;
    /**
     * Each loadChannels call adds its observer here, and onDestroy disposes all of them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * 0 means no category, and onChannelChosen then neither saves nor reports one.
     */
    private int catId = 0;
    /**
     * Starts at 1 and is read when onViewCreated builds the presenter.
     */
    private int displayMode = 1;

    /**
     * Host callbacks: a channel to play, followed by the category it was chosen from.
     */
    public interface ChannelSelectionListener{
        void onChannelPlay(Channel channel);
        void onCategorySelected(int catId);
    }

    public ChannelRowsFragment(){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every onResume() call, so the grid selection listener is replaced and the channels are
        // fetched again each time.
        loadChannels();
    }

    /**
     * Reads the grid directly and returns -1 before the view exists. ChannelIdAdapter.getId maps
     * -1 to no row ID.
     */
    @Override
    public int getSelectedPosition(){
        BaseGridView grid = getVerticalGridView();
        if (grid != null){
            return grid.getSelectedPosition();
        }
        return -1;
    }

    /**
     * Each call installs a fresh selection listener and adds another subscription. Every result
     * that arrives runs showChannels.
     */
    private void loadChannels(){
        BaseGridView grid = getVerticalGridView();
        if (grid != null){
            grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    // Wrapping only applies when size() is above 2. The early returns below skip
                    // super.onChildViewHolderSelected for the two edge rows.
                    if (child instanceof ItemBridgeAdapter.ViewHolder && rowsAdapter != null && rowsAdapter.size() > 2){
                        ItemBridgeAdapter.ViewHolder rowViewHolder = (ItemBridgeAdapter.ViewHolder) child;
                        // Index 0 holds the SeparatorRow, so moving up from the first channel
                        // lands on it, and that becomes a jump to the last channel.
                        if (rowViewHolder.getItem() instanceof SeparatorRow) {
                            //"header" separator row got selected, set selection to the last item in the list
                            Timber.d("on header selected");
                            scrollToLastRow();
                            return;
                        } else if (rowViewHolder.getItem() instanceof PlaceholderRow){
                            //"footer" placeholder row got selected, set selection to first item in the list
                            Timber.d("on footer selected");
                            scrollToFirstRow();
                            return;
                        }
                    }
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                }
            });
            Timber.d("Grid selected %d", grid.getSelectedPosition());
        }
        // Fetched on an io thread and delivered on the main thread, because showChannels changes
        // the adapter and the selection.
        Single<List<Channel>> channelsSingle = ChannelStore.getChannels(getActivity(), catId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        DisposableSingleObserver<List<Channel>> observer = new DisposableSingleObserver<List<Channel>>() {
            @Override
            public void onSuccess(List<Channel> value) {
                showChannels(value);
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e);
            }
        };
        channelsSingle.subscribe(observer);
        disposables.add(observer);
    }

    private void scrollToFirstRow() {
        // Index 1 is the first channel, since index 0 is the separator. The 10 ms delay moves the
        // selection after the current selection callback has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rowsAdapter != null && rowsAdapter.size() > 1) {
                    setSelectedPosition(1, false);
                }
            }
        }, 10);
    }

    private void scrollToLastRow() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rowsAdapter != null && rowsAdapter.size() > 2) {
                    // The last index holds the PlaceholderRow, so size() - 2 is the last channel.
                    // Example: 5 channels give 7 items, and index 5 is selected.
                    setSelectedPosition(rowsAdapter.size() - 2, false);
                }
            }
        }, 10);
    }

    /**
     * The first call builds the adapter and presenter selector. Later calls diff the new list into
     * the same adapter.
     */
    private void showChannels(List<Channel> channels) {
        boolean hadAdapter = false;

        if (rowsAdapter != null){
            hadAdapter = true;
        } else {
            ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
            presenterSelector.addClassPresenter(SeparatorRow.class, new EmptyPresenter(EmptyPresenter.TYPE_ITEM));
            presenterSelector.addClassPresenter(PlaceholderRow.class, new EmptyPresenter(EmptyPresenter.TYPE_FOOTER));
            presenterSelector.addClassPresenter(ChannelEntry.class, channelPresenter);
            rowsAdapter = new ChannelAdapter(presenterSelector);
        }

        //Find row ID of the current selection index, if it exists, so we can try to hold onto it
        long currentRowId = hadAdapter ? rowsAdapter.getId(getSelectedPosition()) : -1;

        // Falls back to -1 when the store gives no last channel. blockingGet waits here until the
        // store answers.
        int lastChannelId = ChannelStore.lastChannelObservable(getActivity()).blockingGet(-1);
        // Numbers the channels from 1 in list order, whether or not a separator comes first.
        int streamCount = 1;
        // Defaults to 1, which is the first channel's index when a separator is present.
        int lastChannelIndex = 1;

        List<Object> items = new ArrayList<>();
        // Header and footer are added only for two or more channels. For example, 5 channels give
        // the separator at 0, channels at 1 to 5 and the placeholder at 6.
        if (channels.size() > 1){
            items.add(new SeparatorRow());
        }
        for (Channel stream : channels){
            ChannelEntry entry = new ChannelEntry(streamCount++, stream);
            if (stream.getUniqueId() == lastChannelId){
                // items.size() before the add equals the index the entry is about to take.
                lastChannelIndex = items.size();
            }
            // The channel's unique ID becomes the row ID, which ChannelIdAdapter.getId returns for
            // keeping the selection.
            entry.setId(stream.getUniqueId());
            items.add(entry);
        }
        //add "footer" placeholder item to disguise the end of list
        if (channels.size() > 1) {
            items.add(new PlaceholderRow());
        }

        //Select the last played channel if nothing was selected before
        if (currentRowId == -1 && (rowsAdapter == null || !hadAdapter || rowsAdapter.size() == 0)){
            setSelectedPosition(lastChannelIndex, false);
            // Guards against lastChannelIndex pointing past the end of items.
            if (items.size() > lastChannelIndex) {
                currentRowId = ((Row) items.get(lastChannelIndex)).getId();
            }
        }

        // areContentsTheSame is false for every pair of channel entries, so each matched channel
        // row is rebound. areItemsTheSame matches channels by channel ID and edge rows by class
        // alone.
        rowsAdapter.setItems(items, new DiffCallback() {
            @Override
            public boolean areContentsTheSame(Object oldItem, Object newItem) {
                if (oldItem instanceof ChannelEntry && newItem instanceof ChannelEntry){
                    return false;
                } else if (oldItem instanceof SeparatorRow && newItem instanceof SeparatorRow){
                    return true;
                } else if (oldItem instanceof PlaceholderRow && newItem instanceof PlaceholderRow){
                    return true;
                }
                return false;
            }

            @Override
            public boolean areItemsTheSame(Object oldItem, Object newItem) {
                if (oldItem instanceof ChannelEntry && newItem instanceof ChannelEntry){
                    return ((ChannelEntry)oldItem).getChannelId() == ((ChannelEntry)newItem).getChannelId();
                } else if (oldItem instanceof SeparatorRow && newItem instanceof SeparatorRow){
                    return true;
                } else if (oldItem instanceof PlaceholderRow && newItem instanceof PlaceholderRow){
                    return true;
                }
                return false;
            }
        });
        //Move selection to the last played channel if the tracked row ID is not at its index
        if (currentRowId != rowsAdapter.getId(lastChannelIndex)) {
            setSelectedPosition(lastChannelIndex, false);
        }

        // setAdapter runs only on the first call; later calls have already updated the attached
        // adapter in place.
        if (!hadAdapter) {
            setAdapter(rowsAdapter);
        }
    }


    /**
     * A null channel is ignored. With a listener set, play is reported first, and category 0 is
     * neither saved nor reported.
     */
    private void onChannelChosen(Channel channel){
        if (channel == null){
            return;
        }
        if (listener != null) {
            listener.onChannelPlay(channel);
            if (catId != 0) {
                CategoryStore.saveLastCategory(getActivity(), catId);
                listener.onCategorySelected(catId);
            }
        }
    }

    /**
     * Returns null when there is no view, when the position is out of range, or when the selected
     * row is a separator or a placeholder.
     */
    public Channel getSelectedChannel() {
        int position = getSelectedPosition();
        if (position >= 0 && rowsAdapter != null && rowsAdapter.size() > position){
            Object item = rowsAdapter.get(position);
            if (item != null && item instanceof ChannelEntry) {
                return ((ChannelEntry) item).getChannel();
            }
        }
        return null;
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(Channel item) {
        return logoLoader.load(item.getLogoUrl());
    }

    @Override
    public List<Channel> getPreloadItems(int position) {
        if (rowsAdapter != null) {
            Object item = rowsAdapter.get(position);
            if (item instanceof ChannelEntry) {
                return Collections.singletonList(((ChannelEntry) item).getChannel());
            } else {
                return Collections.emptyList();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new RecyclerViewPreloader<>(Glide.with(this), this, channelPresenter, 10);
        BaseGridView grid = getVerticalGridView();

        final GlideRequests glide = GlideUtils.getGlide(this);
        // Logos are scaled with fitCenter and show a transparent placeholder until they load.
        logoLoader = glide.asDrawable().fitCenter().placeholder(new ColorDrawable(Color.TRANSPARENT));
        // The presenter starts in the current displayMode, so a mode set earlier carries over to a
        // recreated view.
        channelPresenter = new ChannelPresenter(displayMode, logoLoader);

        // Clearing the logo request when a row is recycled stops a slow load from landing in a
        // reused row.
        grid.setRecyclerListener(new RecyclerView.RecyclerListener() {

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                Presenter.ViewHolder presenterViewHolder = ((ItemBridgeAdapter.ViewHolder)viewHolder).getViewHolder();
                if (presenterViewHolder instanceof ChannelPresenter.ChannelViewHolder) {
                    glide.clear(((ChannelPresenter.ChannelViewHolder)presenterViewHolder).getLogoView());
                }

            }
        });
    }

    public void setListener(ChannelSelectionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation cat_id comes from the getArguments() bundle. After that, saved state wins. A
        // missing key leaves 0.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                savedInstanceState = getArguments();
                catId = savedInstanceState.getInt("cat_id", 0);
            }
        } else {
            catId = savedInstanceState.getInt("cat_id", 0);
        }
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Channel){
                    onChannelChosen((Channel) item);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only cat_id is saved. CategoryFragment also calls setCatId before it attaches this
        // fragment.
        outState.putInt("cat_id", catId);
    }

    @Override
    public void setAlignment(int windowAlignOffsetFromTop) {
        //Always ignores the requested value
        super.setAlignment(Integer.MIN_VALUE);
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    /**
     * Call only after onViewCreated(View, Bundle), which creates channelPresenter. Mode 1 shows the list alone
     * and mode 0 is set while CategoryFragment shows the EPG. The whole range 0..size() is passed to
     * notifyArrayItemRangeChanged() after the presenter changes.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        channelPresenter.setDetailsMode(mode);
        if (rowsAdapter != null){
            rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
        }
    }

    /**
     * Sets the category and fetches again; showChannels then diffs the result into the existing
     * adapter.
     */
    public void reloadForCategory(int catId) {
        setCatId(catId);
        loadChannels();
    }

    public int getDisplayMode() {
        return displayMode;
    }
}
