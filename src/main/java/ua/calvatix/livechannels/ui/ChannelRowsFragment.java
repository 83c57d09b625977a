package ua.calvatix.livechannels.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.leanback.widget.c1;
import androidx.leanback.widget.f1;
import androidx.leanback.widget.h0;
import androidx.leanback.widget.q0;
import androidx.leanback.widget.r0;
import androidx.leanback.widget.x0;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.t;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ua.calvatix.livechannels.model.CategoryStore;
import ua.calvatix.livechannels.model.Channel;
import ua.calvatix.livechannels.model.ChannelStore;
import ua.calvatix.livechannels.ui.presenters.ChannelPresenter;
import ua.calvatix.livechannels.ui.presenters.EmptyPresenter;
import ua.calvatix.livechannels.utils.GlideRequestBuilder;
import ua.calvatix.livechannels.utils.GlideRequests;
import ua.calvatix.livechannels.utils.GlideUtils;

/**
 * Channel list for one category. With more than one channel, the items are wrapped in a leading
 * SeparatorRow and a trailing PlaceholderRow, so moving past either end wraps around.
 */
public class ChannelRowsFragment extends androidx.leanback.app.i implements com.bumptech.glide.f_2.a<Channel> {
    private ChannelAdapter rowsAdapter;
    private ChannelPresenter channelPresenter;
    private GlideRequestBuilder<Drawable> logoLoader;
    private ChannelSelectionListener listener;
    private io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();
    private int catId = 0;
    private int displayMode = 1;

    public interface ChannelSelectionListener{
        void onChannelPlay(Channel channel);
        void onPositionChanged(int api_id);
    }

    public ChannelRowsFragment(){

    }

    @Override
    public void T() {
        super.T();
        disposables.dispose();
    }

    @Override
    public void Y() {
        super.Y();
        // Runs on every Y() call, so the grid selection listener is replaced and the channels are
        // fetched again each time.
        loadChannels();
    }

    /**
     * Returns -1 while the grid is not available.
     */
    private int getSelectedPosition(){
        androidx.leanback.widget.d_2 grid = s0();
        if (grid != null){
            return grid.getSelectedPosition();
        }
        return -1;
    }

    private void loadChannels(){
        androidx.leanback.widget.d_2 grid = s0();
        if (grid != null){
            grid.setOnChildViewHolderSelectedListener(new q0() {
                @Override
                public void a(RecyclerView parent, RecyclerView.d0 child, int position, int subposition) {
                    // Wrapping only applies when f() is above 2. The early returns below skip
                    // super.a for the two edge rows.
                    if (child instanceof h0.d_2 && rowsAdapter != null && rowsAdapter.f() > 2){
                        h0.d_2 rowViewHolder = (h0.d_2) child;
                        if (rowViewHolder.C() instanceof SeparatorRow) {
                            //"header" separator row got selected, set selection to the last item in the list
                            h.a.a.a("on header selected");
                            scrollToLastRow();
                            return;
                        } else if (rowViewHolder.C() instanceof PlaceholderRow){
                            //"footer" placeholder row got selected, set selection to first item in the list
                            h.a.a.a("on footer selected");
                            scrollToFirstRow();
                            return;
                        }
                    }
                    super.a(parent, child, position, subposition);
                }
            });
            h.a.a.a("Grid selected %d", grid.getSelectedPosition());
        }
        t<List<Channel>> channelsSingle = ChannelStore.getChannels(h(), catId).b(io.reactivex.b0.a.b())
                .a(io.reactivex.w.b.a.a());
        io.reactivex.observers.d_2<List<Channel>> observer = new io.reactivex.observers.d_2<List<Channel>>() {
            @Override
            public void a(List<Channel> value) {
                showChannels(value);
            }

            @Override
            public void onError(Throwable e) {
                h.a.a.a(e);
            }
        };
        channelsSingle.c(observer);
        disposables.c((io.reactivex.disposables.b) observer);
    }

    /**
     * Posted 10 ms later so the selection change happens after the current selection callback
     * returns, not inside it.
     */
    private void scrollToFirstRow() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rowsAdapter != null && rowsAdapter.f() > 1) {
                    // Index 0 holds the SeparatorRow, so index 1 is the first channel.
                    a(1, false);
                }
            }
        }, 10);
    }

    /**
     * Posted 10 ms later for the same reason as scrollToFirstRow.
     */
    private void scrollToLastRow() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rowsAdapter != null && rowsAdapter.f() > 2) {
                    // The last index holds the PlaceholderRow, so f() - 2 is the last channel.
                    // Example: 5 channels give 7 items, and index 5 is selected.
                    a(rowsAdapter.f() - 2, false);
                }
            }
        }, 10);
    }

    /**
     * Builds [separator, channels..., placeholder], or the channels alone when there is one
     * channel or none. It then keeps or moves the selection and attaches the adapter on the first
     * call only.
     */
    private void showChannels(List<Channel> channels) {
        boolean hadAdapter = false;

        if (rowsAdapter != null){
            hadAdapter = true;
        } else {
            androidx.leanback.widget.g_2 headerPresentersSelector = new androidx.leanback.widget.g_2();
            headerPresentersSelector.a(SeparatorRow.class, new EmptyPresenter(EmptyPresenter.TYPE_ITEM));
            headerPresentersSelector.a(PlaceholderRow.class, new EmptyPresenter(EmptyPresenter.TYPE_FOOTER));
            headerPresentersSelector.a(ChannelEntry.class, channelPresenter);
            rowsAdapter = new ChannelAdapter(headerPresentersSelector);
        }

        //Find row ID of the current selection index, if it exists, so we can try to hold onto it
        long currentRowId = hadAdapter ? rowsAdapter.b(getSelectedPosition()) : -1;

        // lastChannelIndex defaults to 1, the first channel slot after the separator, and is used
        // when no channel matches lastChannelId.
        int lastChannelId = (Integer) ChannelStore.lastChannelObservable(h()).a(-1);
        int streamCount = 1;
        int lastChannelIndex = 1;

        List<Object> items = new ArrayList<>();
        if (channels.size() > 1){
            items.add(new SeparatorRow());
        }
        for (Channel stream : channels){
            // Channels are numbered from 1 in list order.
            ChannelEntry entry = new ChannelEntry(streamCount++, stream);
            if (stream.getUniqueId() == lastChannelId){
                // The index this entry is about to take, which counts the separator when it is
                // present.
                int pos = items.size();
                lastChannelIndex = pos;
            }
            entry.a(stream.getUniqueId());
            items.add(entry);
        }
        //add "footer" placeholder item to disguise the end of list
        if (channels.size() > 1) {
            items.add(new PlaceholderRow());
        }

        //Select the last played channel if nothing was selected before
        if (currentRowId == -1 && (rowsAdapter == null || !hadAdapter || rowsAdapter.f() == 0)){
            a(lastChannelIndex, false);
            // With a single channel there is no separator, so index 1 can be past the end. This
            // check guards that case.
            if (items.size() > lastChannelIndex) {
                currentRowId = ((c1) items.get(lastChannelIndex)).b();
            }
        }

        rowsAdapter.a(items, new androidx.leanback.widget.h_2() {
            @Override
            public boolean a(Object o, Object o2) {
                if (o instanceof ChannelEntry && o2 instanceof ChannelEntry){
                    return false;
                } else if (o instanceof SeparatorRow && o2 instanceof SeparatorRow){
                    return true;
                } else if (o instanceof PlaceholderRow && o2 instanceof PlaceholderRow){
                    return true;
                }
                return false;
            }

            @Override
            public boolean b(Object o, Object o2) {
                if (o instanceof ChannelEntry && o2 instanceof ChannelEntry){
                    return ((ChannelEntry)o).e() == ((ChannelEntry)o2).e();
                } else if (o instanceof SeparatorRow && o2 instanceof SeparatorRow){
                    return true;
                } else if (o instanceof PlaceholderRow && o2 instanceof PlaceholderRow){
                    return true;
                }
                return false;
            }
        });
        //Move selection to the last played channel if the tracked row ID is not at its index
        if (currentRowId != rowsAdapter.b(lastChannelIndex)) {
            a(lastChannelIndex, false);
        }

        if (!hadAdapter) {
            // The adapter is attached only on the first load. Later loads update the same adapter
            // in place.
            a(rowsAdapter);
        }
    }


    private void onChannelChosen(Channel channel){
        if (channel == null){
            return;
        }
        if (listener != null) {
            listener.onChannelPlay(channel);
            // A catId of 0 is neither saved nor reported.
            if (catId != 0) {
                CategoryStore.saveLastCategory(h(), catId);
                listener.onPositionChanged(catId);
            }
        }
    }

    public Channel getSelectedChannel() {
        int position = getSelectedPosition();
        if (position >= 0 && rowsAdapter != null && rowsAdapter.f() > position){
            Object item = rowsAdapter.a(position);
            if (item != null && item instanceof ChannelEntry) {
                return ((ChannelEntry) item).d();
            }
        }
        return null;
    }

    @Override
    public com.bumptech.glide.h_2<?> a(Channel item) {
        return logoLoader.a(item.getLogoUrl());
    }

    /**
     * Returns at most one channel per position. Separator and placeholder rows, and a missing
     * adapter, give an empty list.
     */
    @Override
    public List<Channel> a(int position) {
        if (rowsAdapter != null) {
            Object item = rowsAdapter.a(position);
            if (item instanceof ChannelEntry) {
                return Collections.singletonList(((ChannelEntry) item).d());
            } else {
                return Collections.emptyList();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        new com.bumptech.glide.m.a.b<>(com.bumptech.glide.c_2.a(this), this, channelPresenter, 10);
        androidx.leanback.widget.d_2 grid = s0();

        final GlideRequests glide = GlideUtils.getGlide(this);
        logoLoader = glide.f().copyRequest().a(new ColorDrawable(Color.TRANSPARENT));
        channelPresenter = new ChannelPresenter(displayMode, logoLoader);

        grid.setRecyclerListener(new RecyclerView.w() {

            @Override
            public void a(RecyclerView.d0 viewHolder) {
                x0.a presenterViewHolder = ((h0.d_2)viewHolder).E();
                // Only ChannelPresenter view holders are passed to glide. Separator and
                // placeholder rows are skipped.
                if (presenterViewHolder instanceof ChannelPresenter.ChannelViewHolder) {
                    glide.a(((ChannelPresenter.ChannelViewHolder)presenterViewHolder).j());
                }

            }
        });
    }

    public void setListener(ChannelSelectionListener listener) {
        this.listener = listener;
    }


    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // On first creation cat_id comes from the m() bundle. After that, saved state wins. A
        // missing key leaves 0.
        if (savedInstanceState == null) {
            if (m() != null) {
                savedInstanceState = m();
                catId = savedInstanceState.getInt("cat_id", 0);
            }
        } else {
            catId = savedInstanceState.getInt("cat_id", 0);
        }
        // Only items that are Channel instances reach onChannelChosen. All other items are
        // ignored.
        a(new r0() {
            @Override
            public void a(x0.a viewHolder, Object item, f1.b rowViewHolder, c1 row) {
                if (item instanceof Channel){
                    onChannelChosen((Channel) item);
                }
            }
        });
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("cat_id", catId);
    }

    @Override
    public void f(int titleVisibility) {
        //Always ignores the requested value
        super.f(Integer.MIN_VALUE);
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    /**
     * Call only after a(View, Bundle), which creates channelPresenter. Mode 1 shows the list alone
     * and mode 0 is set while CategoryFragment shows the EPG. The whole range 0..f() is passed to
     * e() after the presenter changes.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        channelPresenter.setDetailsMode(mode);
        if (rowsAdapter != null){
            rowsAdapter.e(0, rowsAdapter.f());
        }
    }

    public void reloadForCategory(int catId) {
        setCatId(catId);
        loadChannels();
    }

    public int getDisplayMode() {
        return displayMode;
    }
}
