/*
 * Keeps the channel chosen for the player screen, derives the URL to play from it and loads its
 * current and next EPG entries, reporting both to one listener. The lookups by number, next,
 * previous and last played each resolve the last category id, query the channel store on the io
 * scheduler and deliver on the main thread. Their results go to playIfChanged or setChannel, which
 * both lead to applyChannel and then loadEpg. All subscriptions share one CompositeDisposable, so
 * dispose cancels pending work and the controller can still be used afterwards. The listener must
 * be set before resume; if it is null, the first channel change is not reported.
 */
package ua.calvatix.livechannels.player;

import android.content.Context;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import ua.calvatix.livechannels.model.CategoryStore;
import ua.calvatix.livechannels.model.Channel;
import ua.calvatix.livechannels.model.ChannelStore;
import ua.calvatix.livechannels.model.EPGRecord;
import ua.calvatix.livechannels.model.EpgRepository;
import ua.calvatix.livechannels.utils.ChannelObserver;
import ua.calvatix.livechannels.utils.ProxyUtils;

import timber.log.Timber;

public class PlaybackController {
    /**
     * Holds the application context, never an activity, and each store and proxy call reads it
     * through contextRef.get().
     */
    private final WeakReference<Context> contextRef;
    /**
     * Only applyChannel rewrites streamUrl and clears the two EPG fields, and setChannel calls it
     * every time channel is assigned.
     */
    private Channel channel;
    private EPGRecord currentEpg;
    private EPGRecord nextEpg;
    private PlaybackListener listener;
    private String streamUrl;
    /**
     * 0 until the first count query completes, and reset to 0 when each new query starts.
     * PlayerActivity uses it as the inclusive upper bound for typed numbers.
     */
    private int channelCount = 0;
    /**
     * Every lookup adds its observer here, so one clear() in dispose stops all pending queries and
     * EPG loads together.
     */
    private CompositeDisposable disposables = new CompositeDisposable()
        ;
    /**
     * onChannelChanged runs synchronously from applyChannel after streamUrl is set. onEpgChanged
     * runs only when an EPG query returns exactly two records.
     */
    interface PlaybackListener {
        void onChannelChanged(Channel channel);
        void onEpgChanged(EPGRecord currentEpg, EPGRecord nextEpg);
    }
    public PlaybackController(Context context) {

        // Storing the application context means the weak reference never keeps an activity alive.
        contextRef = new WeakReference<Context>(context.getApplicationContext());
    }

    /**
     * The count goes to 0 before the query starts, and onErrorReturnItem turns a failed query into
     * 0. Until a result arrives, and after any failure, no typed channel number above 0 is
     * accepted.
     */
    private void fetchChannelCount(int categoryId) {
        channelCount = 0;
        disposables.add(

                ChannelStore.countChannelsInCategory(contextRef.get(), categoryId)
                        .onErrorReturnItem(0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                channelCount = integer;
                            }
                        })

        );
    }


    /**
     * Derives the playable URL, clears the previous channel's programme info, notifies the
     * listener, then starts the EPG load.
     */
    private void applyChannel() {
        String realurl = null;
        if (channel != null) {
            Timber.d(
                    "Channel selected: %s inx: %d uid: %d",
                    channel.getTitle(), channel.getInextId(), channel.getUniqueId());
            // The UDP proxy rewrite runs first, and the HTTP proxy then wraps the result. With
            // both enabled, the HTTP proxy receives the UDP-proxied URL, not the raw one.
            realurl = channel.getStreamUrl();
            if (ProxyUtils.isUdpProxyEnabled(contextRef.get())) {
                realurl = ProxyUtils.applyUdpProxy(contextRef.get(), realurl);
            }
            if (ProxyUtils.isHttpProxyEnabled(contextRef.get())) {
                realurl = ProxyUtils.toProxiedUrl(contextRef.get(), realurl);
            }
        }
        // A null channel leaves streamUrl null. The listener is still told (with null), and
        // loadEpg returns at once.
        streamUrl = realurl;
        // Cleared before notifying, so a listener reading getCurrentEpg or getNextEpg never sees
        // the previous channel's programmes.
        currentEpg = null;
        nextEpg = null;
        if (listener != null) {
            listener.onChannelChanged(channel);
        }
        loadEpg();
    }

    private void notifyEpgLoaded() {
        if (listener != null) {
            listener.onEpgChanged(currentEpg, nextEpg);
        }
    }
    /**
     * No scheduler is set here, so the thread that calls onSuccess is whichever one the
     * repository's Single uses.
     */
    private void loadEpg() {
        if (channel == null) { return; }
        Single<EPGRecord[]> epgSingle = EpgRepository.getCurrentAndNextRecords(contextRef.get(), channel);
        DisposableSingleObserver<EPGRecord[]> epgObserver =
                                new DisposableSingleObserver<EPGRecord[]>() {
                                    @Override
                                    public void onSuccess(EPGRecord[] epgRecords) {
                                        // An array of any other length, or a null array, leaves
                                        // both EPG fields null and sends no onEpgChanged. Errors
                                        // are ignored in the same way.
                                        if (epgRecords != null && epgRecords.length == 2) {
                                            currentEpg = epgRecords[0];
                                            nextEpg = epgRecords[1];
                                            notifyEpgLoaded();
                                        }
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                };
        epgSingle.subscribe(epgObserver);
        disposables.add(epgObserver);
    }

    public Channel getChannel() {
        return channel;
    }

    public void loadChannelCount(int categoryId) {
        fetchChannelCount(categoryId);

    }

    /**
     * Applies the channel even if it is the one already playing. Use playIfChanged when a repeat
     * must not reload.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
        currentEpg = null;
        applyChannel();
    }

    void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public EPGRecord getCurrentEpg() {
        return currentEpg;
    }


    /**
     * The number is looked up within the last selected category, so the same number can map to
     * different channels in different categories.
     */
    public void playChannelNumber(final int number) {
        Maybe<Channel> channelMaybe = CategoryStore.lastCategoryObservable(contextRef.get())

                .flatMap(new Function<Integer, MaybeSource<Channel>>() {
                    @Override
                    public MaybeSource<Channel> apply(Integer categoryId) throws Exception {
                                return ChannelStore
                                        .getChannelByNumber(contextRef.get(), number, categoryId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        ChannelObserver observer = new ChannelObserver() {
                    @Override
                    public void onChannel(Channel channel) {
                        playIfChanged(channel);
                    }
                };
        channelMaybe.subscribe(observer);
        disposables.add(observer);
    }


    /**
     * Compares by unique id. Example: playing uid 7 and passed uid 7 does nothing; passed uid 9
     * calls setChannel. A null argument is always ignored.
     */
    public void playIfChanged(Channel channel) {
        if (channel!= null && (getChannel() == null ||  getChannel().getUniqueId() != channel.getUniqueId() )) {
            setChannel(channel);
        }
    }

    public EPGRecord getNextEpg() {
        return nextEpg;
    }

    public String getStreamUrl() {

        return streamUrl;
    }

    /**
     * getChannel() is read inside apply, when the lookup runs. When getNextChannel is empty, for
     * example at the end of the category, the lookup wraps to the first channel.
     */
    void playNextChannel()
        {

             Maybe<Channel> channelMaybe =
                    CategoryStore.lastCategoryObservable(contextRef.get())
                            .flatMap(new Function<Integer, MaybeSource<Channel>>() {
                                @Override
                                public MaybeSource<Channel> apply(Integer categoryId) throws Exception {
                                    return ChannelStore.getNextChannel(
                                            contextRef.get(), getChannel(), categoryId)
                                            .switchIfEmpty(ChannelStore.getFirstChannel(contextRef.get(), categoryId));
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
             ChannelObserver observer = new ChannelObserver() {
                                @Override
                                public void onChannel(Channel channel) {
                                    playIfChanged(channel);
                                }
                            };
             channelMaybe.subscribe(observer);
             disposables.add(observer);

    }

    /**
     * clear() rather than dispose(), so the container accepts new subscriptions after the next
     * resume.
     */
    public void dispose() {
        disposables.clear();
    }

    void resume() {
        loadLastPlayed();
    }

    /**
     * When getPreviousChannel is empty, for example at the start of the category, the lookup wraps
     * to the last channel of the category.
     */
    void playPreviousChannel()
    {

         Maybe<Channel> channelMaybe =
                CategoryStore.lastCategoryObservable(contextRef.get())
                        .flatMap(new Function<Integer, MaybeSource<Channel>>() {
                            @Override
                            public MaybeSource<Channel> apply(Integer categoryId) throws Exception {
                                return ChannelStore
                                        .getPreviousChannel(contextRef.get(), getChannel(), categoryId)
                                        .switchIfEmpty(ChannelStore.getLastChannel(contextRef.get(), categoryId));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
         ChannelObserver observer = new ChannelObserver() {
                            @Override
                            public void onChannel(Channel channel) {
                                playIfChanged(channel);
                            }
                        };
         channelMaybe.subscribe(observer);
         disposables.add(observer);

    }

    /**
     * Restores the saved channel of the last category, falling back to its first channel. It also
     * restarts the channel count query for that category, so the typed-number limit follows it.
     */
    public void loadLastPlayed() {
         Maybe<Channel> channelMaybe =
                CategoryStore.lastCategoryObservable(contextRef.get())
                        .flatMap(
                            new Function<Integer, MaybeSource<Channel>>() {
                                @Override
                                public MaybeSource<Channel> apply(Integer categoryId) throws Exception {
                                    loadChannelCount(categoryId);
                                    return ChannelStore
                                            .getSelectedChannel(contextRef.get(), categoryId)
                                            .switchIfEmpty(ChannelStore.getFirstChannel(contextRef.get(), categoryId));
                                }
                            })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

         DisposableMaybeObserver<Channel> observer = new DisposableMaybeObserver<Channel>() {
                            @Override
                            public void onSuccess(Channel channel) {
                                // Uses setChannel instead of playIfChanged, so the same channel is
                                // applied again and its listener callback and EPG load run again.
                                setChannel(channel);
                            }

                            @Override
                            public void onComplete() {
                                // An empty category gives null, which clears the URL and EPG, and
                                // the listener receives a null channel.
                                setChannel(null);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Timber.e(e, "getLastPlayedChannel");
                                setChannel(null);
                            }
                        };
         channelMaybe.subscribe(observer);
         disposables.add(observer);
    }

    public int getChannelCount() {
        return channelCount;
    }
}
