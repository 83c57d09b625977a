package ua.calvatix.livechannels.player;

import android.content.Context;

import io.reactivex.g_2;
import io.reactivex.i;
import io.reactivex.t;
import io.reactivex.x.f_2;
import io.reactivex.x.n;

import java.lang.ref.WeakReference;

import ua.calvatix.livechannels.model.CategoryStore;
import ua.calvatix.livechannels.model.Channel;
import ua.calvatix.livechannels.model.ChannelStore;
import ua.calvatix.livechannels.model.EPGRecord;
import ua.calvatix.livechannels.model.EpgRepository;
import ua.calvatix.livechannels.utils.ChannelObserver;
import ua.calvatix.livechannels.utils.ProxyUtils;

/**
 * Holds the current channel, its resolved stream URL and current/next EPG, and runs channel
 * lookups within the selected category. Every result reaches the listener through applyChannel.
 */
public class PlaybackController {
    /**
     * Keeps only the application context, so the controller does not hold the activity.
     */
    private final WeakReference<Context> contextRef;
    private Channel channel;
    private EPGRecord currentEpg;
    private EPGRecord nextEpg;
    private PlaybackListener listener;
    private String streamUrl;
    /**
     * 0 until the first count query completes, and reset to 0 when each new query starts.
     * PlayerActivity uses it as the exclusive upper bound for typed numbers.
     */
    private int channelCount = 0;
    private io.reactivex.disposables.a disposables = new io.reactivex.disposables.a()
        ;
    interface PlaybackListener {
        void onChannelChanged(Channel channel);
        void onEpgChanged(EPGRecord currentEpg, EPGRecord nextEpg);
    }
    public PlaybackController(Context context) {

        contextRef = new WeakReference<Context>(context.getApplicationContext());
    }

    /**
     * The count is cleared before querying, so the previous category's count is never used for the
     * new one.
     */
    private void fetchChannelCount(int categoryId) {
        channelCount = 0;
        disposables.c(

                ChannelStore.countChannels(contextRef.get(), categoryId)
                        .a(0)
                        .b(io.reactivex.b0.a.b())
                        .a(io.reactivex.w.b.a.a())
                        .a(new f_2<Integer>() {
                            @Override
                            public void a(Integer integer) throws Exception {
                                channelCount = integer;
                            }
                        })

        );
    }


    /**
     * The proxy is applied before the rewrite, so the rewrite sees the proxied URL. EPG is cleared
     * before the listener is notified so it never shows the previous channel's EPG; new EPG then
     * loads asynchronously. A null channel gives a null streamUrl but still notifies the listener.
     */
    private void applyChannel() {
        String realurl = null;
        if (channel != null) {
            h.a.a.a(
                    "Channel selected: %s inx: %d uid: %d",
                    channel.getTitle(), channel.getInextId(), channel.getUniqueId());
            realurl = channel.getStreamUrl();
            if (ProxyUtils.isProxyEnabled(contextRef.get())) {
                realurl = ProxyUtils.applyProxy(contextRef.get(), realurl);
            }
            if (ProxyUtils.isUrlRewriteEnabled(contextRef.get())) {
                realurl = ProxyUtils.rewriteUrl(contextRef.get(), realurl);
            }
        }
        streamUrl = realurl;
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
     * Only a result of exactly two records, current then next, is used. Any other result or an
     * error leaves both null, as applyChannel set them.
     */
    private void loadEpg() {
        if (channel == null) { return; }
        t<EPGRecord[]> epgSingle = EpgRepository.loadCurrentAndNext(contextRef.get(), channel);
        io.reactivex.observers.d_2<EPGRecord[]> epgObserver =
                                new io.reactivex.observers.d_2<EPGRecord[]>() {
                                    @Override
                                    public void a(EPGRecord[] epgRecords) {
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
        epgSingle.c(epgObserver);
        disposables.c(epgObserver);
    }

    public Channel getChannel() {
        return channel;
    }

    public void loadChannelCount(int channelId) {
        fetchChannelCount(channelId);

    }

    /**
     * Always re-applies, even for the same channel; callers that must skip unchanged channels use
     * playIfChanged.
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
     * Looks up the typed number within the selected category and switches only if the result
     * differs from the current channel.
     */
    public void playChannelNumber(final int number) {
        g_2<Channel> channelMaybe = CategoryStore.getSelectedCategory(contextRef.get())

                .a(new n<Integer, i<Channel>>() {
                    @Override
                    public i<Channel> a(Integer categoryId) throws Exception {
                                return ChannelStore
                                        .findByNumber(contextRef.get(), number, categoryId);
                    }
                })
                .b(io.reactivex.b0.a.b())
                .a(io.reactivex.w.b.a.a());
        ChannelObserver observer = new ChannelObserver() {
                    @Override
                    public void onChannel(Channel channel) {
                        playIfChanged(channel);
                    }
                };
        channelMaybe.c(observer);
        disposables.c(observer);
    }


    /**
     * Channels are compared by unique id, and a null channel is ignored.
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
     * The current channel is read when the category arrives, not when this method is called.
     */
    void playNextChannel()
        {

             g_2<Channel> channelMaybe =
                    CategoryStore.getSelectedCategory(contextRef.get())
                            .a(new n<Integer, i<Channel>>() {
                                @Override
                                public i<Channel> a(Integer categoryId) throws Exception {
                                    return ChannelStore.findNext(
                                            contextRef.get(), getChannel(), categoryId)
                                            .a(ChannelStore.findFirst(contextRef.get(), categoryId));
                                }
                            })
                            .b(io.reactivex.b0.a.b())
                            .a(io.reactivex.w.b.a.a());
             ChannelObserver observer = new ChannelObserver() {
                                @Override
                                public void onChannel(Channel channel) {
                                    playIfChanged(channel);
                                }
                            };
             channelMaybe.c(observer);
             disposables.c(observer);

    }

    /**
     * Called from PlayerActivity.onPause; resume() starts fresh lookups afterwards.
     */
    public void dispose() {
        disposables.a();
    }

    void resume() {
        loadLastPlayed();
    }

    void playPreviousChannel()
    {

         g_2<Channel> channelMaybe =
                CategoryStore.getSelectedCategory(contextRef.get())
                        .a(new n<Integer, i<Channel>>() {
                            @Override
                            public i<Channel> a(Integer categoryId) throws Exception {
                                return ChannelStore
                                        .findPrevious(contextRef.get(), getChannel(), categoryId)
                                        .a(ChannelStore.findLast(contextRef.get(), categoryId));
                            }
                        })
                        .b(io.reactivex.b0.a.b())
                        .a(io.reactivex.w.b.a.a());
         ChannelObserver observer = new ChannelObserver() {
                            @Override
                            public void onChannel(Channel channel) {
                                playIfChanged(channel);
                            }
                        };
         channelMaybe.c(observer);
         disposables.c(observer);

    }

    /**
     * Also reloads the channel count for the category. Unlike the other lookups, this replaces the
     * channel unconditionally. Both "nothing found" (onComplete) and an error set the channel to
     * null, which still notifies the listener.
     */
    public void loadLastPlayed() {
         g_2<Channel> channelMaybe =
                CategoryStore.getSelectedCategory(contextRef.get())
                        .a(
                            new n<Integer, i<Channel>>() {
                                @Override
                                public i<Channel> a(Integer categoryId) throws Exception {
                                    loadChannelCount(categoryId);
                                    return ChannelStore
                                            .findLastPlayed(contextRef.get(), categoryId)
                                            .a(ChannelStore.findFirst(contextRef.get(), categoryId));
                                }
                            })
                        .b(io.reactivex.b0.a.b())
                        .a(io.reactivex.w.b.a.a());

         io.reactivex.observers.b<Channel> observer = new io.reactivex.observers.b<Channel>() {
                            @Override
                            public void a(Channel channel) {
                                setChannel(channel);
                            }

                            @Override
                            public void onComplete() {
                                setChannel(null);
                            }

                            @Override
                            public void onError(Throwable e) {
                                h.a.a.a(e, "getLastPlayedChannel");
                                setChannel(null);
                            }
                        };
         channelMaybe.c(observer);
         disposables.c(observer);
    }

    public int getChannelCount() {
        return channelCount;
    }
}
