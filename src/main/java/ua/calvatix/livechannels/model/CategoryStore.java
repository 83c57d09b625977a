/*
 * Static helpers that persist categories and the links between categories and channels in the
 * playlists database, and keep the last chosen category in the "tvchannels" preferences. Write
 * methods open their own store with createPlaylistsStore and close it in the same call.
 * getCategories uses the shared reactive store from getDataStore and leaves it open. Category id 0
 * is used as "no category": link rows for it are never written, and it is the default when no last
 * category is saved. CategoryData values are turned into CategoryEntity rows through
 * toCategoryEntity.
 */
package ua.calvatix.livechannels.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.requery.query.Selection;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveResult;
import io.requery.sql.EntityDataStore;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CategoryStore extends PlaylistsRepository {
    /**
     * Copies id, name and order number onto the entity and returns that same entity, so it can be
     * used in a chain.
     */
    private static CategoryEntity fillCategoryEntity(CategoryEntity entity, CategoryData data) {
        entity.setId(data.getId());
        entity.setName(data.getName());
        entity.setOrderNum(data.getOrderNum());
        return entity;
    }

    private static CategoryEntity toCategoryEntity(CategoryData data) {
        CategoryEntity entity = new CategoryEntity();
        fillCategoryEntity(entity, data);
        return entity;
    }

    /**
     * Writes the id under "last_category"; apply() saves in the background, and
     * lastCategoryObservable reads the same key.
     */
    public static void saveLastCategory(Context context, int id) {
        SharedPreferences settings = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("last_category", id);
        editor.apply();
    }

    /**
     * Replaces the whole link table with the contents of the map and returns true only if at least
     * one link row was written. Key 0 and empty or null lists add no rows. For example {0:[1,2],
     * 5:[7,8], 9:[]} gives the rows (5,7) and (5,8) and returns true.
     */
    public static boolean saveCategoryChannels(Context context, SparseArray<List<Integer>> categoryChannels) {

        List<ChannelCategoryEntity> array = new ArrayList<>();
        for (int i = 0; i < categoryChannels.size(); i++) {
            int categoryId = categoryChannels.keyAt(i);
            if (categoryId == 0) {
                continue;
            }
            List<Integer> channelIds = categoryChannels.get(categoryId);
            if (channelIds == null || channelIds.size() <= 0) continue;
            for (Integer channelId : channelIds) {
                ChannelCategoryEntity categoryChannel = new ChannelCategoryEntity();
                categoryChannel.setCategoryId(categoryId);
                categoryChannel.setChannelId(channelId);
                array.add(categoryChannel);
            }
        }

        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        try {
            // Every existing link row is deleted before the insert, so the table ends up holding
            // exactly the map's links. An empty map therefore just clears the table.
            playlistsStore.delete(ChannelCategory.class).get().value();
            playlistsStore.insert(array);
        } finally {
            // The store is closed even if the delete or insert throws; the exception still reaches
            // the caller.
            playlistsStore.close();
        }
        return array.size() > 0;
    }


    public static boolean deleteCategories(Context context, List<Integer> ids) {
        // A null or empty list returns false without opening a store.
        if (ids == null || ids.size() == 0) return false;
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        // Deletes the categories with these ids (link rows cascade); true if any row was deleted.
        boolean result = playlistsStore.delete(Category.class).where(CategoryEntity.ID.in(ids)).get().value() > 0;
        playlistsStore.close();
        return result;
    }



    /**
     * Returns true whenever insert returns normally. If insert throws, the store is still closed
     * and the exception goes to the caller.
     */
    public static boolean insertCategories(Context context, List<CategoryData> categories) {
        List<CategoryEntity> array = new ArrayList<>();
        for (CategoryData data : categories) {
            array.add(toCategoryEntity(data));
        }
        Timber.d("Batch insert %d categories started", array.size());
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        try {
            playlistsStore.insert(array);
        } finally {
            playlistsStore.close();
        }
        Timber.d("Batch insert %d categories completed", array.size());
        return true;
    }

    /**
     * Rows come back sorted by ORDER_NUM ascending and are collected into a single list that is
     * emitted once the query completes.
     */
    public static Single<List<Category>> getCategories(Context context) {
        ReactiveEntityStore<Object> dataStore = getDataStore(context);
        Selection<ReactiveResult<Category>> select = dataStore.select(Category.class);
        select.orderBy(CategoryEntity.ORDER_NUM);
        return select.get().observable().toList();
    }
    /**
     * Builds fresh entities from the CategoryData values, so each update carries the id computed
     * in CategoryData. Like insertCategories, it returns true unless update throws.
     */
    public static boolean updateCategories(Context context, List<CategoryData> categories) {
        List<CategoryEntity> array = new ArrayList<>();
        for (CategoryData data : categories) {
            array.add(toCategoryEntity(data));
        }
        Timber.d("Batch update %d categories started", array.size());
        EntityDataStore<Object> playlistsStore = createPlaylistsStore(context);
        try {
            playlistsStore.update(array);
        } finally {
            playlistsStore.close();
        }
        Timber.d("Batch update %d categories completed", array.size());
        return true;
    }

    /**
     * The preference is read when the Maybe is subscribed to, not when it is created. It returns 0
     * when no category was ever saved.
     */
    public static Maybe<Integer> lastCategoryObservable(final Context context) {
        return Maybe.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SharedPreferences settings = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
                return settings.getInt("last_category", 0);
            }
        });

    }

    public static int getLastCategory(Context context) {
        // Blocks the calling thread until the preference is read; the default 0 is used only if
        // the Maybe completes empty.
        return lastCategoryObservable(context).blockingGet(0);
    }

}
