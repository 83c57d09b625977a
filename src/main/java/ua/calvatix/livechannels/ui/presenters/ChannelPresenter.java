/*
 * Binds rows of ChannelEntry items into the channel_item layout: number, title, logo through the
 * given Glide request builder, and the title of the record airing now, looked up per holder from
 * EpgRepository. Focus on a row's details view shows a progress strip whose layout weight follows
 * the current record, while detailsMode 0 hides the guide text and collapses that strip. Until a
 * size is known, new holders measure their logo just before drawing so getPreloadSize can report
 * one size for all channels. Unbinding drops the holder's record so the next bind starts from a
 * blank guide line.
 */
package ua.calvatix.livechannels.ui.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.ListPreloader;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableMaybeObserver;

import timber.log.Timber;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.Channel;
import ua.calvatix.livechannels.model.EPGRecord;
import ua.calvatix.livechannels.model.EpgRepository;
import ua.calvatix.livechannels.ui.ChannelEntry;
import ua.calvatix.livechannels.utils.EpgUtils;
import ua.calvatix.livechannels.utils.GlideRequestBuilder;

public class ChannelPresenter extends RowPresenter implements ListPreloader.PreloadSizeProvider<Channel> {
    /**
     * 0 hides the guide text and zeroes the progress weight; any other value shows the text. Read
     * on every bind, so a change applies to rows bound afterwards.
     */
    private int detailsMode = 0;
    /**
     * Logo width and height from the first holder to pre-draw; null until then and never replaced
     * after.
     */
    private int[] viewSize;
    private final GlideRequestBuilder<Drawable> logoLoader;

    public void setDetailsMode(int detailsMode) {
        this.detailsMode = detailsMode;
    }

    public ChannelPresenter(int detailsMode, GlideRequestBuilder<Drawable> logoLoader) {
        setDetailsMode(detailsMode);
        setHeaderPresenter(null);
        this.logoLoader = logoLoader;
    }

    @Override
    protected void onBindRowViewHolder(final ViewHolder viewHolder, Object item) {
        super.onBindRowViewHolder(viewHolder, item);

        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;

        holder.getEpgView().setVisibility(detailsMode == 0 ? View.GONE : View.VISIBLE);

        // updateFocus shows the strip on focus and hides it otherwise; a rebound focused row gets
        // weight 0 in mode 0 or the record's progress in any other mode.
        if (holder.getProgressView().getVisibility() == View.VISIBLE) {
            if (detailsMode == 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getProgressView().getLayoutParams();
                params.weight = 0;
            } else {
                holder.updateProgressWeight();
            }
        }

        bindChannel(holder, item);
    }

    protected void bindChannel(ChannelViewHolder holder, Object item) {
        // Expects a ChannelEntry holding a channel, since the logo URL is read from it without a
        // null check.
        ChannelEntry entry = (ChannelEntry) item;
        Channel channel = entry.getChannel();

        holder.bind(entry.getPosition(), channel);
        logoLoader.load(channel.getLogoUrl())
                .into(holder.getLogoView());
    }

    protected void clearEpg(ChannelViewHolder holder) {
        // With the record cleared, the next bind of this holder runs showEpg(null) even for the
        // same channel, so old guide text is blanked.
        holder.epgRecord = null;
    }

    @Override
    public int[] getPreloadSize(Channel item, int adapterPosition, int itemPosition) {
        // Returns the same shared array for every item, or null before any logo has been measured.
        return viewSize;
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.channel_item, parent, false);
        final ChannelViewHolder viewHolder = new ChannelViewHolder(view);

        final ImageView imageView = viewHolder.getLogoView();

        // Getting the View dimensions.
        // Code that should get executed before the View is drawn
        // using ViewTreeObserver.
        if (viewSize == null && imageView != null) {
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Several holders may be created before the first draw; only the first to
                    // pre-draw sets the size.
                    if (viewSize == null) {
                        viewSize = new int[]{imageView.getWidth(), imageView.getHeight()};
                    }
                    // Each listener removes itself on its first call, and returning true lets that
                    // frame draw.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }

        return viewHolder;
    }

    @Override
    protected boolean isClippingChildren() {
        return true;
    }

    @Override
    public boolean isUsingDefaultSelectEffect() {
        return false;
    }

    @Override
    protected void onUnbindRowViewHolder(ViewHolder viewHolder) {
        if (viewHolder instanceof ChannelViewHolder) {
            clearEpg((ChannelViewHolder) viewHolder);
        }

        super.onUnbindRowViewHolder(viewHolder);
    }

    public static class ChannelViewHolder extends RowPresenter.ViewHolder {
        /**
         * Holds at most one guide lookup, since bind clears it before adding the next.
         */
        private CompositeDisposable disposables = new CompositeDisposable();
        private ImageView logoView;
        private View progressView;
        private View detailsView;
        private TextView nameView;
        private TextView epgView;
        private TextView numberView;
        private Channel channel;
        private EPGRecord epgRecord;

        public ChannelViewHolder(View view) {
            super(view);
            this.channel = null;
            this.epgRecord = null;

            logoView = view.findViewById(R.id.channelLogo);
            progressView = view.findViewById(R.id.progress_view);
            detailsView = view.findViewById(R.id.channelItemDetails);
            nameView = view.findViewById(R.id.channelName);
            epgView = view.findViewById(R.id.mediaItemEPG);
            numberView = view.findViewById(R.id.channelNumber);

            // Clicks on the details view reach the row's item-click listener with the channel as
            // item and the ChannelEntry as row; the item view holder is null, and the channel is
            // null if the row object is not a ChannelEntry.
            detailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnItemViewClickedListener() != null) {
                        Channel channel = ((getRowObject() instanceof ChannelEntry)) ?
                                ((ChannelEntry) getRowObject()).getChannel()
                                : null;
                        getOnItemViewClickedListener().onItemClicked(null, channel, ChannelViewHolder.this, getRowObject());
                    }
                }
            });

            detailsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, final boolean hasFocus) {
                    // A Handler on this thread's looper runs the update about 10 ms after the
                    // focus change, with the focus value captured at that moment.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateFocus(hasFocus);
                        }
                    }, 10);
                }
            });
        }

        private void showEpg(EPGRecord record) {
            epgRecord = record;
            // A null record shows empty text; the weight is recomputed because a visible strip
            // tracks the record.
            getEpgView().setText((epgRecord == null ? "" : epgRecord.getTitle()));

            updateProgressWeight();
        }

        private void updateFocus(boolean focused) {
            if ((progressView.getVisibility() == View.VISIBLE) != focused) {
                progressView.setVisibility(focused ? View.VISIBLE : View.GONE);
            }
            if (focused) {
                // Gaining focus clears the details view's selected state; losing focus leaves it
                // as it is.
                detailsView.setSelected(false);
            }

            if (focused) {
                updateProgressWeight();
            }
        }

        private void updateProgressWeight() {
            if (progressView.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressView.getLayoutParams();
                // The current record is passed even when it is null.
                params.weight = EpgUtils.getProgressPercent(epgRecord);
            }
        }

        public void bind(int position, Channel entry) {
            if (entry == null) {
                // A null channel leaves the holder and any running lookup untouched.
                return;
            }

            // Channels are compared by unique id, so a new Channel object for the same channel
            // counts as unchanged.
            boolean channelChanged = channel == null || channel.getUniqueId() != entry.getUniqueId();

            if (channelChanged) {
                // Rebind only in case of new channel
                channel = entry;

                // Zero-pads to three digits: position 7 shows 007 and 1234 shows 1234. Number and
                // title are only rewritten on a channel change, so a same-channel rebind at
                // another position keeps the old number.
                getNumberView().setText(String.format("%03d", position));
                getNameView().setText(entry.getTitle());
            }

            // The same channel with a record already shown keeps that record visible until the new
            // lookup ends; otherwise the guide line is blanked first.
            if (channelChanged || epgRecord == null) {
                showEpg(null);
            }

            // Clearing cancels the previous lookup, so a late result for an earlier channel cannot
            // overwrite this one.
            disposables.clear();
            disposables.add(EpgRepository.getCurrentRecord(view.getContext(), entry)
                    .subscribeWith(new DisposableMaybeObserver<EPGRecord>() {
                        // A found record is shown; an empty result or an error blanks the guide
                        // line, and errors are also logged.
                        @Override
                        public void onSuccess(EPGRecord epgRecord) {
                            showEpg(epgRecord);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                            showEpg(null);
                        }

                        @Override
                        public void onComplete() {
                            showEpg(null);
                        }
                    })
            );
        }

        public TextView getEpgView() {
            return epgView;
        }

        public ImageView getLogoView() {
            return logoView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getNumberView() {
            return numberView;
        }

        public View getProgressView() {
            return progressView;
        }
    }
}
