/*
 * Static queries and updates for channels in the playlists database, plus the last selected
 * channel id kept in the "tvchannels" preferences. Every navigation and listing query starts from
 * channelQuery, which picks the channel set for a category id (0 meaning all positioned channels).
 * Each query then adds its own condition and sort on ORDER_NUMBER. Read queries return RxJava
 * Maybe or Single values built on the shared reactive store. Batch writes open and close their own
 * EntityDataStore. getSelectedChannel chains the saved channel id into a lookup within the current
 * category.
 */
package ua.calvatix.livechannels.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.requery.query.Condition;
import io.requery.query.Where;
import io.requery.query.WhereAndOr;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveResult;
import io.requery.reactivex.ReactiveScalar;
import io.requery.sql.EntityDataStore;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChannelStore extends PlaylistsRepository {
    /**
     * With categoryId 0 the query is every channel whose ORDER_NUMBER is above 0. Any other id
     * joins the link table on UNIQUE_ID = CHANNEL_ID and keeps only that category's channels,
     * without the ORDER_NUMBER > 0 condition. Callers add further conditions with and().
     */
    private static WhereAndOr<ReactiveResult<Channel>> channelQuery(Context context, int categoryId) {
        ReactiveEntityStore<Object> dataStore = getDataStore(context);
        WhereAndOr<ReactiveResult<Channel>> query = dataStore.select(Channel.class).where(ChannelEntity.ORDER_NUMBER.gt(0));
            if (categoryId != 0) {
                query = dataStore.select(Channel.class)
                        .join(ChannelCategory.class)
                        .on(ChannelEntity.UNIQUE_ID.eq(ChannelCategoryEntity.CHANNEL_ID))
                        .where(ChannelCategoryEntity.CATEGORY_ID.eq(categoryId));
            }
        return query;
    }
    /**
     * Returns the nearest channel with a lower ORDER_NUMBER. A null channel returns Maybe.empty()
     * without querying. This method differs from getNextChannel only in the ORDER_NUMBER
     * comparison and sort.
     */
    public static Maybe<Channel> getPreviousChannel(Context context, final Channel channel, int categoryId) {
        if (channel == null) return Maybe.empty();
        WhereAndOr<ReactiveResult<Channel>> query = channelQuery(context, categoryId)
                .and(ChannelEntity.ORDER_NUMBER.lt(channel.getOrderNumber()));
        return query.orderBy(ChannelEntity.ORDER_NUMBER.desc()).get().maybe();

    }

    /**
     * Takes the smallest ORDER_NUMBER strictly greater than the given channel's. On the last
     * channel the Maybe is empty, so there is no wrap-around.
     */
    public static Maybe<Channel> getNextChannel(Context context, final Channel channel, int categoryId) {
        if (channel == null) return Maybe.empty();
        WhereAndOr<ReactiveResult<Channel>> query = channelQuery(context, categoryId)
                .and(ChannelEntity.ORDER_NUMBER.gt(channel.getOrderNumber()));
        return query.orderBy(ChannelEntity.ORDER_NUMBER).get().maybe();
    }

    /**
     * The lowest ORDER_NUMBER in the chosen set comes first; getLastChannel below reverses the
     * sort to take the highest.
     */
    public static Maybe<Channel> getFirstChannel(Context context, int categoryId) {
        WhereAndOr<ReactiveResult<Channel>> query = channelQuery(context, categoryId);
        return query.orderBy(ChannelEntity.ORDER_NUMBER).get().maybe();
    }
    public static Maybe<Channel> getLastChannel(Context context, int categoryId) {
        WhereAndOr<ReactiveResult<Channel>> query = channelQuery(context, categoryId);
        return query.orderBy(ChannelEntity.ORDER_NUMBER.desc()).get().maybe();
    }
    /**
     * All channels of the chosen set, sorted by ORDER_NUMBER ascending and emitted as one list.
     */
    public static Single<List<Channel>> getChannels(Context context, int categoryId) {
        WhereAndOr<ReactiveResult<Channel>> query = channelQuery(context, categoryId);
        return query.orderBy(ChannelEntity.ORDER_NUMBER).get().observable().toList();
    }
    /**
     * Finds the channel only if it belongs to the chosen set. A channel that exists but is outside
     * the category gives an empty Maybe.
     */
    public static Maybe<Channel> getChannelByUniqueId(Context context, int channelId,
                                                    int categoryId) {
        final WhereAndOr<ReactiveResult<Channel>> query = channelQuery(context, categoryId);
        return query
                .and(ChannelEntity.UNIQUE_ID.eq(channelId))
                .get()
                .maybe();
    }
    /**
     * channelNumber is a 1-based position in the sorted list, not an ORDER_NUMBER value. For
     * example, 3 skips two rows and takes the third. A number beyond the list size gives an empty
     * Maybe.
     */
    public static Maybe<Channel> getChannelByNumber(Context context, final int channelNumber,
                                                  int categoryId) {
        // Zero or negative positions give an empty Maybe without running a query.
        if (channelNumber < 1) return Maybe.empty();
        WhereAndOr<ReactiveResult<Channel>> query = channelQuery(context, categoryId);
        return query.orderBy(ChannelEntity.ORDER_NUMBER).get().observable().skip(channelNumber - 1).firstElement();
    }

    /**
     * Reads the saved channel id (-1 when none was saved) and looks it up within categoryId. The
     * result is empty if that channel is not in the category.
     */
    public static Maybe<Channel> getSelectedChannel(final Context context, final int categoryId) {
        return lastChannelObservable(context)
                .flatMap(new Function<Integer, MaybeSource<Channel>>() {
                    @Override
                    public MaybeSource<Channel> apply(Integer channelId) throws Exception {
                        return getChannelByUniqueId(context, channelId, categoryId);
                    }
                });
    }
    /**
     * A null or empty id list returns false without opening a store; otherwise deletes the channels
     * with these ids (their ChannelCategory rows cascade) and returns true if any row was deleted.
     */
    public static boolean deleteChannels(Context context, List<Integer> channelIds) {
        if (channelIds == null || channelIds.size() == 0) return false;
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        boolean result = playlistsStore.delete(Channel.class).where(ChannelEntity.UNIQUE_ID.in(channelIds)).get().value() > 0;
        playlistsStore.close();
        return result;
    }
    /**
     * Uses the same filter as channelQuery: ORDER_NUMBER > 0 for category 0, otherwise a join on
     * the link table filtered by category. The condition variable is replaced together with the
     * query so the two always match.
     */
    public static Single<Integer> countChannelsInCategory(Context context, int categoryId) {
        ReactiveEntityStore<Object> dataStore = getDataStore(context);

        Where<ReactiveScalar<Integer>> query = dataStore.count(Channel.class);
        Condition<?, ?> whereCondition = ChannelEntity.ORDER_NUMBER.gt(0);

        if (categoryId != 0) {
            query = dataStore.count(Channel.class)
                    .join(ChannelCategory.class)
                    .on(ChannelEntity.UNIQUE_ID.eq(ChannelCategoryEntity.CHANNEL_ID));
            whereCondition = ChannelCategoryEntity.CATEGORY_ID.eq(categoryId);
        }
        return query.where(whereCondition).get().single();
    }

    /**
     * Entity conversion runs inside the try, so a failure while converting or inserting is logged
     * and returns false. The store is closed in every case.
     */
    public static boolean insertChannels(Context context, List<ChannelData> channels) {
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        try {
            List<ChannelEntity> entities = new ArrayList<>();
            for (ChannelData data : channels) {
                entities.add(toChannelEntity(data));
            }
            Timber.d("Batch insert %d channels started", entities.size());
            playlistsStore.insert(entities);
            Timber.d("Batch insert %d channels completed", entities.size());
        } catch (Exception e) {
            Timber.e(e);
            return false;
        } finally {
            playlistsStore.close();
        }


        return true;
    }

    /**
     * Same pattern as insertChannels, but calls update on the rows built from the ChannelData
     * values.
     */
    public static boolean updateChannels(Context context, List<ChannelData> channels) {
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        try {
            List<ChannelEntity> entities = new ArrayList<>();
            for (ChannelData data : channels) {
                entities.add(toChannelEntity(data));
            }
            Timber.d("Batch update %d channels started", entities.size());
            playlistsStore.update(entities);
            Timber.d("Batch update %d channels completed", entities.size());
        } catch (Exception e) {
            Timber.e(e);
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

    /**
     * Copies every ChannelData field onto the entity. The category list is stored as one string
     * joined with ", ", so ["News","Sport"] becomes "News, Sport".
     */
    private static ChannelEntity fillChannelEntity(ChannelEntity entity, ChannelData data) {
        entity.setUniqueId(data.getUniqueId());
        entity.setTitle(data.getTitle());
        entity.setCustomUserAgent(data.getCustomUserAgent());
        entity.setOrderNumber(data.getOrderNumber());
        entity.setInextId(data.getINextId());
        entity.setGroupTitle(TextUtils.join(", ", data.getCategories()));
        entity.setLogoUrl(data.getLogoUrl());
        entity.setStreamUrl(data.getStreamUrl());
        entity.setTvgName(data.getTvgName());
        entity.setSelectedAudio(data.getAudioStream());
        entity.setScaleMode(data.getScaleMode());
        return entity;
    }

    public static Maybe<Integer> lastChannelObservable(final Context context) {
        return Maybe.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SharedPreferences settings = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
                // -1 is returned when no channel has been saved yet.
                return settings.getInt("last_channel", -1);

            }
        });

    }

    /**
     * A null channel is ignored, so the stored id is left unchanged.
     */
    public static void saveSelectedChannel(Context context, Channel channel) {
        if (channel != null) {
            saveLastChannelId(context, channel.getUniqueId());
        }
    }

    public static void saveLastChannelId(Context context, int channelId) {
        // An id of 0 is never written, so it cannot overwrite a previously saved channel.
        if (channelId != 0) {
            Timber.d("save selected channel %d", channelId);
            SharedPreferences settings = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("last_channel", channelId);
            editor.apply();
        }

    }

    /**
     * Counts every channel row, including those with ORDER_NUMBER 0 or below that the category-0
     * queries leave out.
     */
    public static int countAllChannels(Context context) {
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        int count = playlistsStore.count(Channel.class).get().value();
        playlistsStore.close();
        return count;
    }
}
