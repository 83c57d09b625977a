package ua.calvatix.livechannels.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import io.reactivex.g_2;
import io.reactivex.t;
import io.requery.meta.o;
import io.requery.query.u;
import io.requery.query.y;
import io.requery.sql.p;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Static helpers for categories, channel-to-category pairs and the last chosen category. Each
 * database method opens its own store with createPlaylistsStore and closes it before returning.
 */
public class CategoryStore extends PlaylistsRepository {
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
     * Written to the "tvchannels" preferences under "last_category"; apply() updates the in-memory
     * value at once and writes to disk in the background.
     */
    public static void saveLastCategory(Context context, int id) {
        SharedPreferences settings = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("last_category", id);
        editor.apply();
    }

    /**
     * Builds one ChannelCategoryEntity per (category, channel) pair. Keys with a null or empty
     * list add nothing, and the result is true only if at least one pair was built.
     */
    public static boolean saveCategoryChannels(Context context, SparseArray<List<Integer>> categoryChannels) {

        List<ChannelCategoryEntity> array = new ArrayList<>();
        for (int i = 0; i < categoryChannels.size(); i++) {
            int categoryId = categoryChannels.keyAt(i);
            // Category 0 is skipped; elsewhere 0 means no category filter and is the default last
            // category.
            if (categoryId == 0) {
                continue;
            }
            List<Integer> channelIds = categoryChannels.get(categoryId);
            if (channelIds == null || channelIds.size() <= 0) continue;
            for (Integer integer : channelIds) {
                ChannelCategoryEntity categoryChannel = new ChannelCategoryEntity();
                categoryChannel.setCategoryId(categoryId);
                categoryChannel.setChannelId(integer);
                array.add(categoryChannel);
            }
        }

        p<Object> playlistsStore = createPlaylistsStore(context);
        playlistsStore.a(ChannelCategory.class).get().value();
        playlistsStore.c(array);

        playlistsStore.close();
        // False when no pairs were collected, even though the store calls above have already run.
        return array.size() > 0;
    }


    public static boolean categoryExists(Context context, List<Integer> ids) {
        // A null or empty id list returns false without opening a store.
        if (ids == null || ids.size() == 0) return false;
        p<Object> playlistsStore = createPlaylistsStore(context);
        // True if any of the ids matches at least one category row.
        boolean result = playlistsStore.a(Category.class).a(CategoryEntity.ID.a(ids)).get().value() > 0;
        playlistsStore.close();
        return result;
    }



    /**
     * Always returns true; exceptions from the store reach the caller. A null list throws before
     * any store is opened.
     */
    public static boolean insertCategories(Context context, List<CategoryData> categories) {
        List<CategoryEntity> array = new ArrayList<>();
        for (CategoryData data : categories) {
            array.add(CategoryStore.toCategoryEntity(data));
        }
        h.a.a.a("Batch insert %d categories started", array.size());
        p<Object> playlistsStore = createPlaylistsStore(context);
        playlistsStore.c(array);
        playlistsStore.close();
        h.a.a.a("Batch insert %d categories completed", array.size());
        return true;
    }

    /**
     * Categories are returned sorted by ORDER_NUM.
     */
    public static t<List<Category>> getCategories(Context context) {
        io.requery.e_2 dataStore = getDataStore(context);
        y select = dataStore.a(Category.class, new o[0]);
        select.a(CategoryEntity.ORDER_NUM);
        return ((io.requery.j.c_2) ((u) select).get()).e().toList();
    }
    public static boolean updateCategories(Context context, List<CategoryData> categories) {
        List<CategoryEntity> array = new ArrayList<>();
        for (CategoryData data : categories) {
            array.add(CategoryStore.toCategoryEntity(data));
        }
        h.a.a.a("Batch update %d categories started", array.size());
        p<Object> playlistsStore = createPlaylistsStore(context);
        playlistsStore.d(array);
        playlistsStore.close();
        h.a.a.a("Batch update %d categories completed", array.size());
        return true;
    }

    /**
     * The preference is read when the result is subscribed to, not when this method is called; 0
     * is returned when nothing was saved.
     */
    public static g_2<Integer> lastCategoryObservable(final Context context) {
        return g_2.a(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SharedPreferences settings = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
                return settings.getInt("last_category", 0);
            }
        });

    }

    public static int getLastCategory(Context context) {
        return CategoryStore.lastCategoryObservable(context).a(0);
    }

}
