/*
 * Turns a parsed M3U playlist into stored channels and categories. parsePlaylist reads a playlist
 * file. loadChannels runs the channel list through filtering, catalog lookup, category assignment,
 * sorting and id assignment. syncChannels then compares the result with the channel store by
 * unique id, inserts, updates and deletes rows, and rebuilds the category tables through
 * updateCategories. The ids from assignOrderAndIds are what let a later sync recognise the same
 * channel, so a change to titles, catalog ids or duplicate order changes which rows count as
 * existing. Store reads use blockingGet and hold the calling thread until they answer.
 */
package ua.calvatix.livechannels.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

import ua.calvatix.livechannels.api.ChannelsApi;
import ua.calvatix.livechannels.m3u.M3UParser;
import ua.calvatix.livechannels.m3u.Playlist;
import ua.calvatix.livechannels.model.Category;
import ua.calvatix.livechannels.model.CategoryData;
import ua.calvatix.livechannels.model.CategoryStore;
import ua.calvatix.livechannels.model.Channel;
import ua.calvatix.livechannels.model.ChannelData;
import ua.calvatix.livechannels.model.ChannelStore;
import ua.calvatix.livechannels.utils.ChannelSortUtils;
import ua.calvatix.livechannels.utils.PlaylistUtils;

public class PlaylistSync {

    /**
     * The order matters. Filtering comes first, because the catalog lookup lowercases every title
     * and needs non-empty ones. Enrichment comes before categories and sorting, because it may
     * replace titles, logos and catalog categories. Categories come before sorting, because the
     * group sort modes read each channel's first category. Ids are assigned last, so order numbers
     * follow the sorted order and ids use the final titles and catalog ids.
     */
    static List<ChannelData> loadChannels(Context context, Playlist playlist) {
        List<ChannelData> channels = PlaylistUtils.buildChannelList(playlist);
        channels = filterValidChannels(channels);
        channels = enrichWithInextIds(context, channels);
        assignCategories(context, channels);
        channels = ChannelSortUtils.sortChannels(context, channels);
        channels = assignOrderAndIds(channels);
        return channels;
    }

    /**
     * Returns a new list, empty for a null source, holding only channels whose stream URL and
     * title are both non-empty; survivors keep their order.
     */
    private static List<ChannelData> filterValidChannels(List<ChannelData> source) {
        List<ChannelData> channels = new ArrayList<>();
        if (source != null) {
            for (ChannelData ch : source) {
                if (!TextUtils.isEmpty(ch.getStreamUrl()) && !TextUtils.isEmpty(ch.getTitle())) {
                    channels.add(ch);
                }
            }
        }
        return channels;
    }

    /**
     * Returns null when no file is given or the parser yields no playlist; callers pass that
     * result straight on to loadChannels.
     */
    public static Playlist parsePlaylist(Context context, File playlistFile) {
        if (playlistFile == null) {
            return null;
        }

        Timber.d("parsing playlist");
        M3UParser m3uParser = new M3UParser();
        m3uParser.parse(context, playlistFile.getPath());
        Playlist playlist = m3uParser.getPlaylist();
        if (playlist == null) {
            Timber.d("failed to parse playlist");
            return null;
        }
        Timber.d("%d channels found", playlist.getChannels().size());
        return playlist;
    }

    /**
     * Rebuilds each channel's category list. Playlist group titles are used only when the setting
     * allows it and at least one channel has a group title. Otherwise the catalog categories
     * gathered by enrichWithInextIds are copied. For example, with the setting on but no group
     * titles anywhere, every channel falls back to its catalog categories.
     */
    private static void assignCategories(Context context, List<ChannelData> channels) {
        boolean useCategoriesFromPlaylist = SyncScheduler.shouldUseCategoriesFromPlaylist(context);
        if (useCategoriesFromPlaylist) {
            useCategoriesFromPlaylist = false;
            for (ChannelData ch : channels) {
                if (!TextUtils.isEmpty(ch.getTVGGroupTitle())) {
                    useCategoriesFromPlaylist = true;
                    break;
                }
            }
        }
        for (ChannelData channel : channels) {
            // Cleared first so the list is replaced on each pass rather than added to.
            channel.getCategories().clear();
            if (useCategoriesFromPlaylist) {
                // In playlist mode a channel without a group title ends up with no category, even
                // if it has catalog categories.
                if (!TextUtils.isEmpty(channel.getTVGGroupTitle())) {
                    CategoryData category = new CategoryData(channel.getTVGGroupTitle());
                    channel.getCategories().add(category);
                }
            } else {
                if (channel.getInextCategories().size() > 0) {
                    for (ChannelsApi.Category category : channel.getInextCategories()) {
                        channel.getCategories().add(new CategoryData(category));
                    }
                }
            }
        }
    }

    /**
     * Brings the stored categories in line with the category-to-channel map built by syncChannels
     * and settles the remembered last category and channel. Stored categories with no channels in
     * the map are deleted first. Each category in the given list is then inserted or updated,
     * depending on whether its id is already stored, and finally the whole map is saved.
     */
    private static void updateCategories(Context context, List<CategoryData> categories, SparseArray<List<Integer>> categoriesChannels) {
        // remove categories if there is no any channel inside
        List<Category> categoryList = CategoryStore.getCategories(context).blockingGet();
        List<Integer> removeCategoryIds = new ArrayList<>();
        for (int i = 0; i < categoryList.size(); i++) {
            Category category = categoryList.get(i);
            List<Integer> channelsIds = categoriesChannels.get(category.getId(), null);
            if (channelsIds == null || channelsIds.size() == 0) {
                removeCategoryIds.add(category.getId());
                // The element is removed from the list being walked, so the index steps back one
                // to avoid skipping the element that slides into this slot.
                categoryList.remove(i);
                i--;
            }
        }
        CategoryStore.deleteCategories(context, removeCategoryIds);

        int lastCategoryId = CategoryStore.getLastCategory(context);
        int lastChannelId = ChannelStore.lastChannelObservable(context).blockingGet(0);

        List<CategoryData> addCategories = new ArrayList<>();
        List<CategoryData> updateCategories = new ArrayList<>();
        int selectedCategoryId = 0;
        int selectedChannelId = 0;
        for (CategoryData category : categories) {
            List<Integer> channels = categoriesChannels.get(category.getId(), null);
            if (channels != null && channels.size() > 0) {
                // The last channel stays selected only if it is listed under the remembered
                // category or under category 0; if several categories qualify, the later one in
                // the list wins.
                if (lastChannelId != 0 && (category.getId() == lastCategoryId || category.getId() == 0)) {
                    if (channels.contains(lastChannelId)) {
                        selectedCategoryId = category.getId();
                        selectedChannelId = lastChannelId;
                    }
                }

                // check if category already exists
                boolean exists = false;
                for (Category item : categoryList) {
                    if (item.getId() == category.getId()) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    updateCategories.add(category);
                } else {
                    addCategories.add(category);
                }
            }
        }
        if (selectedChannelId != 0) {
            // if we found last viewed channel in current category, not change last category and channel
            ChannelStore.saveLastChannelId(context, selectedChannelId);
            CategoryStore.saveLastCategory(context, selectedCategoryId);
        } else {
            // Otherwise the category falls back to 0, and the channel id is kept only if a stored
            // channel is found for it; if none is found, it becomes 0.
            int channelUniqueId = 0;
            if (lastChannelId != 0) {
                Channel channel = ChannelStore.getChannelByUniqueId(context, lastChannelId, 0).blockingGet();
                if (channel != null) {
                    channelUniqueId = channel.getUniqueId();
                }
            }
            ChannelStore.saveLastChannelId(context, channelUniqueId);
            CategoryStore.saveLastCategory(context, 0);
        }
        // insert in db
        CategoryStore.insertCategories(context, addCategories);
        CategoryStore.updateCategories(context, updateCategories);
        CategoryStore.saveCategoryChannels(context, categoriesChannels);
    }

    /**
     * Looks up catalog entries by title with a single fetchChannels call. Titles are lower-cased
     * and trimmed both for the request and for the match, so ' News 24' and 'news 24' send one
     * name and get the same entry. Only entries with a positive inext_id change a channel. Such an
     * entry sets the id, replaces the catalog categories when it has some, and may replace the
     * logo and title, depending on the settings. Any exception is logged, and the channels come
     * back with whatever had been set before it.
     */
    private static List<ChannelData> enrichWithInextIds(Context context, List<ChannelData> channels) {
        boolean importNamesFromPlaylist = SyncScheduler.shouldUseNamesFromPlaylist(context);
        // Logo mode 1 keeps playlist logos; any other value lets the catalog image win.
        boolean importLogosFromPlaylist = SyncScheduler.getLogoSourceMode(context) == 1;

        List<String> channelNames = new ArrayList<>();
        for (ChannelData channel : channels) {
            String name = channel.getTitle().toLowerCase().trim();
            if (!channelNames.contains(name)) {
                channelNames.add(name);
            }
        }

        // look up catalog ids for channels
        if (channelNames.size() > 0) {
            Timber.d("Search vortel ids for %d channels", channelNames.size());
            try {
                Map<String, ChannelsApi.Channel> foundChannelList = ChannelsApi.fetchChannels(channelNames);
                if (foundChannelList != null && foundChannelList.size() > 0) {
                    Timber.d("found vortel ids for %d channels", foundChannelList.size());
                    for (ChannelData channel : channels) {
                        String channelName = channel.getTitle().toLowerCase().trim();
                        if (foundChannelList.containsKey(channelName)) {
                            ChannelsApi.Channel foundChannel = foundChannelList.get(channelName);
                            if (foundChannel != null && foundChannel.inext_id > 0) {
                                channel.setINextId(foundChannel.inext_id);
                                if (foundChannel.categories != null && foundChannel.categories.size() > 0) {
                                    channel.getInextCategories().clear();
                                    channel.getInextCategories().addAll(foundChannel.categories);
                                }
                                // if found channel with same name, use image from the channels API instead playlist logo
                                if (!importLogosFromPlaylist || TextUtils.isEmpty(channel.getLogoUrl())) {
                                    if (!TextUtils.isEmpty(foundChannel.image)) {
                                        channel.setLogoUrl(foundChannel.image);
                                    }
                                }
                                // if found channel with same name import name from the channels API
                                if (!importNamesFromPlaylist && !TextUtils.isEmpty(foundChannel.name)) {
                                    channel.setTitle(foundChannel.name);
                                }
                            }
                        }
                    }
                }
            } catch(Exception e) {
                Timber.e(e, "search channels names");
            }
        }

        return channels;
    }

    /**
     * Numbers channels from 1 in their current sorted order, then derives each unique id from a
     * group key and the channel's position inside its group. The key is 'inext_' plus the catalog
     * id when one is set, else the lower-cased, untrimmed title. For example, two channels with
     * catalog id 42 get the hashes of 'u_0_id_inext_42' and 'u_1_id_inext_42', and a lone channel
     * titled 'Sport' gets the hash of 'u_0_id_sport'. Ids therefore stay the same across syncs
     * only while titles, catalog ids and the relative order of duplicates stay the same.
     */
    private static List<ChannelData> assignOrderAndIds(List<ChannelData> channels) {
        // group same channels
        ArrayMap<String, List<ChannelData>> groups = new ArrayMap<>();
        int index = 1;
        for (ChannelData channel : channels) {
            channel.setOrderNumber(index++);
            String key = channel.getTitle().toLowerCase();
            if (channel.getINextId() > 0) {
                key = "inext_" + Integer.toString(channel.getINextId());
            }
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<>());
            }
            List<ChannelData> list = groups.get(key);
            list.add(channel);
        }

        // generate unique id for same channels with index
        for (String key : groups.keySet()) {
            List<ChannelData> list = groups.get(key);
            for (int i = 0; i < list.size(); i++) {
                ChannelData channel = list.get(i);
                int id = String.format("u_%d_id_%s", i, key).hashCode();
                channel.setUniqueId(id);
            }
        }

        return channels;
    }

    /**
     * Compares the prepared channels with the stored ones by unique id. It returns how many
     * channels were passed in, or 0 when there are none or a delete batch fails. Matched channels
     * keep their stored scale mode and selected audio and are updated. New ones are inserted, and
     * stored ones left unmatched are deleted, so a null or empty list deletes every stored
     * channel.
     */
    static int syncChannels(Context context, List<ChannelData> channels) {
        Timber.d("updating channels");

        SparseArray<Channel> toDelete = new SparseArray<>();
        List<Channel> existChannels = ChannelStore.getChannels(context, 0).blockingGet();
        for (Channel channel : existChannels) {
            toDelete.put(channel.getUniqueId(), channel);
        }
        Timber.d("Channels already exists: %d", toDelete.size());
        int updatedCnt = 0;

        List<CategoryData> categoryDataCache = new ArrayList<>();
        SparseArray<List<Integer>> categoriesChannels = new SparseArray<>();

        if (channels != null) {
            List<ChannelData> toInsert = new ArrayList<>();
            List<ChannelData> toUpdate = new ArrayList<>();
            updatedCnt = 0;
            for (ChannelData channelData : channels) {
                updatedCnt++;
                // Removing each match leaves toDelete holding only the stored channels that are
                // absent from the new list.
                Channel exist = toDelete.get(channelData.getUniqueId());
                if (exist != null) {
                    toDelete.remove(channelData.getUniqueId());
                    channelData.setScaleMode(exist.getScaleMode());
                    channelData.setAudioStream(exist.getSelectedAudio());
                    toUpdate.add(channelData);
                } else {
                    toInsert.add(channelData);
                }

                for (CategoryData category : channelData.getCategories()) {
                    int categoryId = category.getId();
                    int channelId = channelData.getUniqueId();
                    // Builds the map from category id to channel ids. The first channel seen in a
                    // category caches that CategoryData and gives it its 1-based position among
                    // categories as order number. For example, if the first two channels are in
                    // 'News' and the third is in 'Sport', those categories get 1 and 2.
                    List<Integer> categoryChannelIds = categoriesChannels.get(categoryId, null);
                    if (categoryChannelIds == null) {
                        categoryChannelIds = new ArrayList<>();
                        categoriesChannels.put(categoryId, categoryChannelIds);
                        categoryDataCache.add(category);

                        category.setOrderNum(categoryDataCache.size());
                    }
                    // A channel listed twice under one category is recorded once.
                    if (!categoryChannelIds.contains(channelId)) {
                        categoryChannelIds.add(channelId);
                    }
                }
            }
            if (toInsert.size() > 0) {
                Timber.d("Inserting channels: %d", toInsert.size());
                ChannelStore.insertChannels(context, toInsert);
            }
            if (toUpdate.size() > 0) {
                Timber.d("Updating channels: %d", toUpdate.size());
                ChannelStore.updateChannels(context, toUpdate);
            }
        }

        // delete non-existing channels
        int count = toDelete.size();
        List<Integer> deleteChannels = new ArrayList<>();
        // Deletes in batches. A batch is sent once it grows past 100 ids or at the last id, so 250
        // stale channels go out as 101, 101 and 48.
        for (int i = 0; i < count; i++) {
            deleteChannels.add(toDelete.keyAt(i));
            if (deleteChannels.size() > 100 || i + 1 >= count) {
                try {
                    Timber.d("Deleting old channels: %d", deleteChannels.size());
                    ChannelStore.deleteChannels(context, deleteChannels);
                } catch(Exception e) {
                    Timber.e(e, "Failed to delete channels.");
                    // A failed batch ends the sync here: the timestamp and the category update
                    // below are skipped and the caller sees 0.
                    return 0;
                }
                deleteChannels.clear();
            }
        }

        // The timestamp is written whenever at least one channel was passed in, even if nothing in
        // the store changed.
        if (updatedCnt > 0) {
            // save sync timestamp
            SharedPreferences prefs = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_channels_sync", System.currentTimeMillis());
            editor.apply();
        }

        // insert or update category mapping
        updateCategories(context, categoryDataCache, categoriesChannels);

        return updatedCnt;
    }
}
