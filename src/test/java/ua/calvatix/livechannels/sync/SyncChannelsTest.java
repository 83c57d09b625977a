/*
 * Tests the channel sync from playlist to stores. PlaylistUpdater reads a playlist from a plain
 * path, a file or content URI, or an HTTP URL and writes channels and categories to the stores.
 * PlaylistSync.loadChannels turns a parsed Playlist into ChannelData, enriching it from the
 * catalog reached through the test proxy (inext id, logo, categories) according to the settings.
 * SyncChannelsWorker is run both through WorkManager and directly, to check the result count and
 * periodic skipping. Settings, the last sync time and the last file hash live in the "tvchannels"
 * preferences shared across these tests. Helpers build M3U files or Playlist objects whose stream
 * URLs come from each title's hash code.
 */
package ua.calvatix.livechannels.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ua.calvatix.livechannels.AppTestCase;
import ua.calvatix.livechannels.m3u.PlaylistChannel;
import ua.calvatix.livechannels.m3u.Playlist;
import ua.calvatix.livechannels.model.Category;
import ua.calvatix.livechannels.model.CategoryStore;
import ua.calvatix.livechannels.model.Channel;
import ua.calvatix.livechannels.model.ChannelData;
import ua.calvatix.livechannels.model.ChannelStore;
import ua.calvatix.livechannels.utils.PlaylistUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncChannelsTest extends AppTestCase {
    private static final String NEWS_LOGO = "http://img.tvapi.example/logos/news24.png";

    @Test
    public void requestedSyncStoresCatalogEnrichedChannels() throws Exception {
        // With playlist categories off, categories come from the catalog rather than the group
        // titles.
        prefs().edit().putBoolean("channel_categories_from_playlist", false).commit();
        PlaylistUtils.saveSelectedPlaylistUri(context, server.baseUrl() + "/playlists/kyivnet.m3u");
        SyncScheduler.requestChannelsSync(context, false, false);

        WorkManager workManager = WorkManager.getInstance(context);
        UUID id = workManager.getWorkInfosForUniqueWork("ReSyncPlaylistWork").get().get(0).getId();
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
        driver.setAllConstraintsMet(id);
        driver.setInitialDelayMet(id);
        WorkInfo info = workManager.getWorkInfoById(id).get();
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // The worker's output count equals the number of channels stored.
        assertEquals(6, info.getOutputData().getInt("bundle_key_sync_result", -1));

        List<Channel> channels = stored();
        assertEquals(Arrays.asList("News 24", "First Channel", "Sport Arena", "Kino Plus",
                "Kyiv City TV", "Kyiv Traffic Cam"), titles(channels));
        // Order numbers are 1-based and follow playlist order with no gaps.
        for (int i = 0; i < channels.size(); i++) {
            assertEquals(i + 1, channels.get(i).getOrderNumber());
        }
        // The first channel matched catalog entry 42 and took its logo.
        assertEquals(42, channels.get(0).getInextId());
        assertEquals(NEWS_LOGO, channels.get(0).getLogoUrl());
        assertEquals("Movies, Series", channels.get(3).getGroupTitle());
        Channel city = channels.get(4);
        // This channel has no catalog match, so its id stays 0 and it keeps the playlist's logo
        // and user agent.
        assertEquals(0, city.getInextId());
        assertEquals("http://logos.kyivnet.example/kyivcity.png", city.getLogoUrl());
        assertEquals("KyivNetSTB/2.1", city.getCustomUserAgent());

        List<Category> categories = CategoryStore.getCategories(context).blockingGet();
        List<String> names = new ArrayList<>();
        for (Category category : categories) names.add(category.getName());
        // Categories are listed in the order shown. Kino Plus is the only channel in the fifth
        // one, Series.
        assertEquals(Arrays.asList("News", "General", "Sport", "Movies", "Series"), names);
        assertEquals(Arrays.asList("Kino Plus"),
                titles(ChannelStore.getChannels(context, categories.get(4).getId()).blockingGet()));
        // A successful sync records a positive last sync time.
        assertTrue(PlaylistUtils.getLastChannelsSync(context) > 0);
    }

    @Test
    public void resyncDeletesStaleChannelsAndEmptyCategoriesKeepingChoices() throws Exception {
        File file = playlist("News 24", "Sport Arena", "Kino Plus");
        assertEquals(3, new PlaylistUpdater(context, Uri.parse(file.getPath())).updatePlaylist());
        Channel news = stored().get(0);
        // These are user choices for News 24 (scale mode 2, audio stream 1), keyed by its unique
        // id, that a resync must keep.
        ChannelData choice = new ChannelData();
        choice.setUniqueId(news.getUniqueId());
        choice.setOrderNumber(1);
        choice.setScaleMode(2);
        choice.setAudioStream(1);
        ChannelStore.updateChannels(context, Arrays.asList(choice));
        int newsCategory = CategoryStore.getCategories(context).blockingGet().get(0).getId();
        // The last channel and last category are remembered so the test can check they survive the
        // resync.
        ChannelStore.saveLastChannelId(context, news.getUniqueId());
        CategoryStore.saveLastCategory(context, newsCategory);

        // The new file puts Kino Plus first, gives News 24 a new stream URL and drops Sport Arena.
        Files.write(file.toPath(), ("#EXTM3U\n#EXTINF:-1,Kino Plus\nhttp://s/kino\n"
                + "#EXTINF:-1,News 24\nhttp://s/news-hd\n").getBytes(StandardCharsets.UTF_8));
        assertEquals(2, new PlaylistUpdater(context, Uri.parse(file.getPath())).updatePlaylist());

        List<Channel> channels = stored();
        assertEquals(Arrays.asList("Kino Plus", "News 24"), titles(channels));
        Channel newsAgain = channels.get(1);
        // The unique id survives both the new URL and the move in position.
        assertEquals(news.getUniqueId(), newsAgain.getUniqueId());
        assertEquals("http://s/news-hd", newsAgain.getStreamUrl());
        // The order number follows the new playlist position 2, not the saved choice of 1, while
        // scale mode and audio are kept.
        assertEquals(2, newsAgain.getOrderNumber());
        assertEquals(2, newsAgain.getScaleMode());
        assertEquals(1, newsAgain.getSelectedAudio());
        List<String> names = new ArrayList<>();
        for (Category category : CategoryStore.getCategories(context).blockingGet()) names.add(category.getName());
        // Sport lost its only channel and is deleted. The remaining categories read Movies,
        // Series, News.
        assertEquals(Arrays.asList("Movies", "Series", "News"), names);
        // Both remembered choices still exist after the resync, so they are kept.
        assertEquals(news.getUniqueId(), (int) ChannelStore.lastChannelObservable(context).blockingGet());
        assertEquals(newsCategory, CategoryStore.getLastCategory(context));
    }

    @Test
    public void unchangedPlaylistIsParsedOnlyWhenForcedOrReloaded() throws Exception {
        File file = playlist("News 24", "Kino Plus");
        assertEquals(2, update(file.getPath(), false, false));
        // Signum 1 makes the digest a positive number, and %032x pads it to 32 hex digits with
        // leading zeros.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
        assertEquals(md5, PlaylistUtils.getFileHash(file));
        assertEquals(md5, PlaylistUtils.getLastFileSyncedHash(context));

        int kino = stored().get(1).getUniqueId();
        // A channel is deleted so the test can see whether later updates parse the file again and
        // restore it.
        ChannelStore.deleteChannels(context, Arrays.asList(kino));
        // Same file hash and no flags: nothing is parsed, 0 is returned and the deleted channel
        // stays gone.
        assertEquals(0, update(file.getPath(), false, false));
        assertEquals(1, ChannelStore.countAllChannels(context));
        // The third argument sets setSkipHashCheck, so the unchanged file is parsed and both
        // channels return.
        assertEquals(2, update(file.getPath(), false, true));
        assertEquals(2, ChannelStore.countAllChannels(context));
        ChannelStore.deleteChannels(context, Arrays.asList(kino));
        // Forcing the reload parses the unchanged file too.
        assertEquals(2, update(file.getPath(), true, false));
        assertEquals(2, ChannelStore.countAllChannels(context));
    }

    @Test
    public void periodicRunWithinTwoMinutesOfLastSyncIsSkipped() throws Exception {
        PlaylistUtils.saveSelectedPlaylistUri(context, playlist("News 24", "Kino Plus").getPath());
        long now = System.currentTimeMillis();
        // 100 000 ms is inside the 120 000 ms window, so the periodic run skips; 130 000 ms
        // further down falls outside it.
        prefs().edit().putLong("last_channels_sync", now - 100_000).commit();
        ListenableWorker.Result skipped = runWorker(true);
        // A skipped run reports Failure with a count of 0 and stores nothing.
        assertTrue(skipped instanceof ListenableWorker.Result.Failure);
        assertEquals(0, skipped.getOutputData().getInt("bundle_key_sync_result", -1));
        assertEquals(0, ChannelStore.countAllChannels(context));

        prefs().edit().putLong("last_channels_sync", now - 130_000).commit();
        ListenableWorker.Result synced = runWorker(true);
        assertTrue(synced instanceof ListenableWorker.Result.Success);
        assertEquals(2, synced.getOutputData().getInt("bundle_key_sync_result", -1));
        // The successful run moves the last sync time to at least the time taken before it.
        assertTrue(PlaylistUtils.getLastChannelsSync(context) >= now);
    }

    @Test
    public void contentUriAndFileUriDownloadAndFailedDownloadsKeepChannels() throws Exception {
        Uri content = Uri.parse("content://ua.test.files/list.m3u");
        // Robolectric's shadow resolver serves this stream when the content URI is opened.
        shadowOf(context.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(
                "#EXTM3U\n#EXTINF:-1,Kino Plus\nhttp://s/kino\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, new PlaylistUpdater(context, content).updatePlaylist());
        assertEquals(Arrays.asList("Kino Plus"), titles(stored()));

        Uri file = Uri.fromFile(playlist("News 24", "Sport Arena"));
        assertEquals(2, new PlaylistUpdater(context, file).updatePlaylist());
        // The three sources are a path that does not exist, loopback port 1 and a missing path on
        // the test server. Each update is forced, so the file hash cannot be why it returns 0.
        // After each one the stored channels are unchanged.
        for (String uri : new String[]{"/no/such/list.m3u", "http://127.0.0.1:1/list.m3u",
                server.baseUrl() + "/playlists/missing.m3u"}) {
            assertEquals(uri, 0, update(uri, true, false));
            assertEquals(Arrays.asList("News 24", "Sport Arena"), titles(stored()));
        }
    }

    @Test
    public void enrichmentFollowsNameLogoAndCategorySettings() throws Exception {
        // The playlist holds a catalog channel with its own logo and group, a lower-case title
        // with a trailing space, and a title the catalog does not know.
        Playlist playlist = playlist(channel("Sport Arena", "http://l/own.png", "Games"),
                channel("news 24 ", null, null), channel("Nowhere TV", "http://l/no.png", null));
        List<ChannelData> list = PlaylistSync.loadChannels(context, playlist);
        // With default settings, the playlist name is kept, the catalog logo replaces the
        // channel's own and the playlist group becomes the category. "news 24 " still matches id
        // 42 despite case and the trailing space.
        assertChannel(list.get(0), "Sport Arena", 55, "http://img.tvapi.example/logos/sportarena.png", "[Games]");
        assertChannel(list.get(1), "news 24 ", 42, NEWS_LOGO, "[]");
        assertChannel(list.get(2), "Nowhere TV", 0, "http://l/no.png", "[]");

        // Catalog names, logo setting 1 and catalog categories are turned on, which here gives
        // catalog titles and categories while keeping a channel's own logo.
        prefs().edit().putBoolean("channel_names_from_playlist", false).putInt("channel_logos_from_playlist_key", 1)
                .putBoolean("channel_categories_from_playlist", false).commit();
        list = PlaylistSync.loadChannels(context, playlist);
        assertChannel(list.get(0), "Sport Arena HD", 55, "http://l/own.png", "[Sport]");
        // News 24 has no logo of its own, so the catalog logo is used even under setting 1.
        assertChannel(list.get(1), "News 24", 42, NEWS_LOGO, "[News]");

        // The previous proxy port is restored in the finally block so later requests reach the
        // test server again.
        String proxyPort = System.getProperty("http.proxyPort");
        // Proxy port 1 leaves the catalog unreachable. Each channel then keeps its playlist title
        // and logo with id 0 and no categories, whatever the settings say.
        System.setProperty("http.proxyPort", "1");
        try {
            list = PlaylistSync.loadChannels(context, playlist);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertChannel(list.get(0), "Sport Arena", 0, "http://l/own.png", "[]");
        assertChannel(list.get(1), "news 24 ", 0, null, "[]");
    }

    @Test
    public void duplicatesGetDistinctUniqueIdsThatSurviveReordering() throws Exception {
        // The first run has two pairs of titles that differ only in case.
        List<ChannelData> first = PlaylistSync.loadChannels(context, playlist(channel("News 24", null, null),
                channel("Local", null, null), channel("NEWS 24", null, null), channel("local", null, null)));
        List<ChannelData> second = PlaylistSync.loadChannels(context, playlist(channel("Extra", null, null),
                channel("news 24", null, null), channel("Local", null, null), channel("local", null, null),
                channel("News 24", null, null)));
        int[] ids = {first.get(0).getUniqueId(), first.get(1).getUniqueId(), first.get(2).getUniqueId(), first.get(3).getUniqueId()};
        // All four ids differ although the titles collide when case is ignored.
        assertEquals(4, new HashSet<>(Arrays.asList(ids[0], ids[1], ids[2], ids[3])).size());
        // Duplicates keep their ids by occurrence, ignoring case. The second run's first news
        // title gets the first run's first News 24 id. Its second news title gets the id of NEWS
        // 24. Local and local likewise get ids[1] and ids[3].
        assertEquals(ids[0], second.get(1).getUniqueId());
        assertEquals(ids[1], second.get(2).getUniqueId());
        assertEquals(ids[3], second.get(3).getUniqueId());
        assertEquals(ids[2], second.get(4).getUniqueId());
        // The last of five channels has order number 5 after the reordering.
        assertEquals(5, second.get(4).getOrderNumber());
    }

    @Test
    public void sortModesOrderByPlaylistNameGroupAndGroupName() throws Exception {
        // Four channels in two groups, with mixed case in both names and groups.
        Playlist playlist = playlist(channel("delta", null, "Sport"), channel("Bravo", null, "kids"),
                channel("alpha", null, "Sport"), channel("Charlie", null, "kids"));
        // Mode 0 keeps playlist order. Mode 1 sorts names ignoring case. Mode 2 keeps each group
        // together with playlist order inside it, Sport first here. Mode 3 sorts groups and then
        // names ignoring case, so kids comes before Sport.
        String[][] expected = {{"delta", "Bravo", "alpha", "Charlie"}, {"alpha", "Bravo", "Charlie", "delta"},
                {"delta", "alpha", "Bravo", "Charlie"}, {"Bravo", "Charlie", "alpha", "delta"}};
        for (int mode = 0; mode < 4; mode++) {
            prefs().edit().putInt("channels_sort_order", mode).commit();
            List<ChannelData> list = PlaylistSync.loadChannels(context, playlist);
            for (int i = 0; i < 4; i++) {
                assertEquals("mode " + mode, expected[mode][i], list.get(i).getTitle());
                // Every mode renumbers the result 1 to 4 after sorting.
                assertEquals(i + 1, list.get(i).getOrderNumber());
            }
        }
    }

    private static void assertChannel(ChannelData channel, String title, int inextId, String logo, String categories) {
        assertEquals(title, channel.getTitle());
        assertEquals(inextId, channel.getINextId());
        assertEquals(logo, channel.getLogoUrl());
        // Categories are compared through the list's toString, for example "[Games]" or "[]".
        assertEquals(categories, channel.getCategories().toString());
    }

    private static PlaylistChannel channel(String title, String logo, String group) {
        PlaylistChannel channel = new PlaylistChannel();
        channel.setChannelName(title);
        channel.setLogo(logo);
        channel.setGroup(group);
        // The URL comes from the title's hash, so titles that differ only in case still get
        // distinct URLs.
        channel.setUrl("http://s/" + title.hashCode());
        return channel;
    }

    private static Playlist playlist(PlaylistChannel... channels) {
        Playlist playlist = new Playlist();
        for (PlaylistChannel channel : channels) playlist.addChannel(channel);
        return playlist;
    }

    private ListenableWorker.Result runWorker(boolean periodic) throws Exception {
        // The "periodic_work" flag is what makes the worker apply its skip check.
        Data input = new Data.Builder().putBoolean("periodic_work", periodic).build();
        // The worker is built and started directly, outside WorkManager scheduling. The 30-second
        // timeout bounds the wait for its result.
        return TestListenableWorkerBuilder.from(context, SyncChannelsWorker.class).setInputData(input)
                .build().startWork().get(30, TimeUnit.SECONDS);
    }

    /**
     * reloadMeta is passed to setSkipHashCheck, so it makes an unchanged file be parsed again.
     */
    private int update(String uri, boolean force, boolean reloadMeta) {
        PlaylistUpdater updater = new PlaylistUpdater(context, Uri.parse(uri));
        updater.setForceReload(force);
        updater.setSkipHashCheck(reloadMeta);
        return updater.updatePlaylist();
    }

    /** A playlist file without group titles; each channel streams from http://s/<title>. */
    private File playlist(String... titles) throws Exception {
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        for (String title : titles) text.append("#EXTINF:-1,").append(title).append("\nhttp://s/").append(title.hashCode()).append('\n');
        // createTempFile gives each call its own file name inside the files directory.
        File file = File.createTempFile("list", ".m3u", context.getFilesDir());
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private List<Channel> stored() {
        // Category id 0 is used here to list every stored channel, which the whole-list assertions
        // depend on.
        return ChannelStore.getChannels(context, 0).blockingGet();
    }

    /**
     * Package-private and static, so other tests in this package can reuse it.
     */
    static List<String> titles(List<? extends Channel> channels) {
        List<String> titles = new ArrayList<>();
        for (Channel channel : channels) titles.add(channel.getTitle());
        return titles;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
    }
}
