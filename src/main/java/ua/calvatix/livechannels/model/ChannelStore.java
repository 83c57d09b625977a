package ua.calvatix.livechannels.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.reactivex.g_2;
import io.reactivex.i;
import io.reactivex.t;
import io.requery.meta.o;
import io.requery.query.f_2;
import io.requery.query.l0;
import io.requery.query.m0;
import io.requery.query.u;
import io.requery.sql.p;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Channel queries with an optional category filter; categoryId 0 means no category filter.
 */
public class ChannelStore extends PlaylistsRepository {
    /**
     * With 0 the query keeps an ORDER_NUMBER condition against 0. Otherwise it joins
     * ChannelCategory on UNIQUE_ID and CHANNEL_ID, filters by category, and drops that
     * ORDER_NUMBER condition. countChannelsInCategory repeats this split and must be changed with
     * it.
     */
    private static m0<io.requery.j.c_2<Channel>> channelQuery(Context context, int categoryId) {
        io.requery.e_2 select = getDataStore(context);
        m0<io.requery.j.c_2<Channel>> query = select.a(Channel.class, new o[0]).a(ChannelEntity.ORDER_NUMBER.b(0));
            if (categoryId != 0) {
                query = select.a(Channel.class, new o[0])
                        .a(ChannelCategory.class)
                        .a(ChannelEntity.UNIQUE_ID.a(ChannelCategoryEntity.CHANNEL_ID))
                        .a(ChannelCategoryEntity.CATEGORY_ID.a(categoryId));
            }
        return query;
    }
    /**
     * A null channel returns g_2.d() without querying. This method differs from getPreviousChannel
     * only in the ORDER_NUMBER comparison and sort.
     */
    public static g_2<Channel> getNextChannel(Context context, final Channel channel, int categoryId) {
        if (channel == null) return g_2.d();
        m0 query = (m0) channelQuery(context, categoryId)
                .b(ChannelEntity.ORDER_NUMBER.d(channel.getOrderNumber()));
        return ((io.requery.j.c_2) ((u) query.a(ChannelEntity.ORDER_NUMBER.G())).get()).d();

    }

    public static g_2<Channel> getPreviousChannel(Context context, final Channel channel, int categoryId) {
        if (channel == null) return g_2.d();
        m0 query = (m0) channelQuery(context, categoryId)
                .b(ChannelEntity.ORDER_NUMBER.b(channel.getOrderNumber()));
        return ((io.requery.j.c_2) ((u) query.a(ChannelEntity.ORDER_NUMBER)).get()).d();
    }

    public static g_2<Channel> getFirstChannel(Context context, int categoryId) {
        m0<io.requery.j.c_2<Channel>> query = channelQuery(context, categoryId);
                return ((io.requery.j.c_2) ((u) query.a(ChannelEntity.ORDER_NUMBER)).get()).d();
    }
    public static g_2<Channel> getLastChannel(Context context, int categoryId) {
        m0<io.requery.j.c_2<Channel>> query = channelQuery(context, categoryId);
                return ((io.requery.j.c_2) ((u) query.a(ChannelEntity.ORDER_NUMBER.G())).get()).d();
    }
    public static t<List<Channel>> getChannels(Context context, int categoryId) {
        m0<io.requery.j.c_2<Channel>> query = channelQuery(context, categoryId);
        return ((io.requery.j.c_2) ((u) query.a(ChannelEntity.ORDER_NUMBER)).get()).e().toList();
    }
    /**
     * The channel must also pass the category filter, so a channel outside categoryId yields no
     * result.
     */
    public static g_2<Channel> getChannelByUniqueId(Context context, int channelId,
                                                    int categoryId) {
        final m0<io.requery.j.c_2<Channel>> dataStore = channelQuery(context, categoryId);
        return ((io.requery.j.c_2) ((m0) dataStore
                .b(ChannelEntity.UNIQUE_ID.a(channelId)))
                .get())
                .d();
    }
    public static g_2<Channel> getChannelByNumber(Context context, final int channelNumber,
                                                  int categoryId) {
        // Channel numbers are 1-based positions in the ordered list, not ORDER_NUMBER values;
        // number 3 skips the first two channels. Numbers below 1 return empty at once.
        if (channelNumber < 1) return g_2.d();
        m0<io.requery.j.c_2<Channel>> query = channelQuery(context, categoryId);
        return ((io.requery.j.c_2) ((u) query.a(ChannelEntity.ORDER_NUMBER)).get()).e().skip(channelNumber - 1).firstElement();
    }

    /**
     * If no channel was saved, the lookup uses -1.
     */
    public static g_2<Channel> getSelectedChannel(final Context context, final int categoryId) {
        return lastChannelObservable(context)
                .a(new io.reactivex.x.n<Integer, i<Channel>>() {
                    @Override
                    public i<Channel> a(Integer channelId) throws Exception {
                        return getChannelByUniqueId(context, channelId, categoryId);
                    }
                });
    }
    /**
     * A null or empty id list returns false without opening a store; otherwise true if any id
     * matches a channel.
     */
    public static boolean channelsExist(Context context, List<Integer> channelIds) {
        if (channelIds == null || channelIds.size() == 0) return false;
        p<Object> playlistsStore = createPlaylistsStore(context);
        boolean result = playlistsStore.a(Channel.class).a(ChannelEntity.UNIQUE_ID.a(channelIds)).get().value() > 0;
        playlistsStore.close();
        return result;
    }
    public static t<Integer> countChannelsInCategory(Context context, int categoryId) {
        io.requery.e_2 select = getDataStore(context);

        l0 query = select.b(Channel.class);
        f_2 whereCondition = ChannelEntity.ORDER_NUMBER.b(0);

        if (categoryId != 0) {
            query = select.b(Channel.class)
                    .a(ChannelCategory.class)
                    .a(ChannelEntity.UNIQUE_ID.a(ChannelCategoryEntity.CHANNEL_ID));
            whereCondition = ChannelCategoryEntity.CATEGORY_ID.a(categoryId);
        }
        return ((io.requery.j.d_2) query.a(whereCondition).get()).a();
    }

    /**
     * Conversion is inside the try, so a failure converting any item also returns false. finally
     * closes the store on every path.
     */
    public static boolean insertChannels(Context context, List<ChannelData> channels) {
        p<Object> playlistsStore = createPlaylistsStore(context);
        try {
            List<ChannelEntity> entities = new ArrayList<>();
            for (ChannelData data : channels) {
                entities.add(toChannelEntity(data));
            }
            h.a.a.a("Batch insert %d channels started", entities.size());
            playlistsStore.c(entities);
            h.a.a.a("Batch insert %d channels completed", entities.size());
        } catch (Exception e) {
            h.a.a.a(e);
            return false;
        } finally {
            playlistsStore.close();
        }


        return true;
    }

    public static boolean updateChannels(Context context, List<ChannelData> channels) {
        p<Object> playlistsStore = createPlaylistsStore(context);
        try {
            List<ChannelEntity> entities = new ArrayList<>();
            for (ChannelData data : channels) {
                entities.add(toChannelEntity(data));
            }
            h.a.a.a("Batch update %d channels started", entities.size());
            playlistsStore.d(entities);
            h.a.a.a("Batch update %d channels completed", entities.size());
        } catch (Exception e) {
            h.a.a.a(e);
            return false;
        } finally {
            playlistsStore.close();
        }


        return true;
    }

    private static ChannelEntity toChannelEntity(ChannelData data) {
        ChannelEntity entity = new ChannelEntity();
        fillChannelEntity(entity, data);
        return entity;
    }

    private static ChannelEntity fillChannelEntity(ChannelEntity entity, ChannelData data) {
        entity.setUniqueId(data.getUniqueId());
        entity.setTitle(data.getTitle());
        entity.setCustomUserAgent(data.getCustomUserAgent());
        entity.setOrderNumber(data.getOrderNumber());
        entity.setInextId(data.getINextId());
        // Categories are joined into one string, e.g. ["News", "Sport"] becomes "News, Sport".
        entity.setGroupTitle(TextUtils.join(", ", data.getCategories()));
        entity.setLogoUrl(data.getLogoUrl());
        entity.setStreamUrl(data.getStreamUrl());
        entity.setTvgName(data.getTvgName());
        entity.setSelectedAudio(data.getAudioStream());
        entity.setScaleMode(data.getScaleMode());
        return entity;
    }

    /**
     * -1 is returned when no channel was saved; it is read on subscription.
     */
    public static g_2<Integer> lastChannelObservable(final Context context) {
        return g_2.a(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SharedPreferences settings = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
                return settings.getInt("last_channel", -1);

            }
        });

    }

    /**
     * A null channel is ignored, so the saved id stays as it was.
     */
    public static void saveSelectedChannel(Context context, Channel channel) {
        if (channel != null) {
            ChannelStore.saveLastChannelId(context, channel.getUniqueId());
        }
    }

    public static void saveLastChannelId(Context context, int channelId) {
        // Id 0 is never saved, so "last_channel" keeps its earlier value.
        if (channelId != 0) {
            h.a.a.a("save selected channel %d", channelId);
            SharedPreferences settings = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("last_channel", channelId);
            editor.apply();
        }

    }

    /**
     * Counts every channel row, with neither the ORDER_NUMBER condition nor the category filter of
     * countChannelsInCategory.
     */
    public static int countAllChannels(Context context) {
        p<Object> playlistsStore = createPlaylistsStore(context);
        int count = playlistsStore.b(Channel.class).get().value();
        playlistsStore.close();
        return count;
    }
}
