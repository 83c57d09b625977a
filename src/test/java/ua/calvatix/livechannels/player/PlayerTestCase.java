/*
 * Builds the fixture that every player test starts from. Before each test it routes RxJava io work
 * onto the calling thread, captures each MediaPlayer the shadow creates, and marks both syncs as
 * just done. It then writes categories, channels, their category links and a small guide database.
 * Tests call watch to launch PlayerActivity on a stored category and channel, press to send remote
 * keys, and assertPlaying to check the captured player. The player field holds whichever player
 * was created last, so assertions see the newest one. resetRx undoes the scheduler hook after each
 * test.
 */
package ua.calvatix.livechannels.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import ua.calvatix.livechannels.AppTestCase;
import ua.calvatix.livechannels.model.CategoryData;
import ua.calvatix.livechannels.model.CategoryStore;
import ua.calvatix.livechannels.model.ChannelData;
import ua.calvatix.livechannels.model.ChannelStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stored channels (category News: One, Three, Four by order 5, 7, 9; Sport: Two, order 6), a
 * guide for Three (past, current, next), no sync due, background work on the calling thread and
 * the media player the activity creates.
 */
public abstract class PlayerTestCase extends AppTestCase {
    /**
     * News links are keyed by the id a fresh CategoryData("News") reports, so the links only
     * attach if that id matches the id of the stored news category.
     */
    protected static final int NEWS = new CategoryData("News").getId();
    /**
     * Stream URLs of One, Two, Three and Four, in that order. Each one is registered with the
     * media shadow so that playback of it can start.
     */
    protected static final String[] URLS = {"udp://@239.1.1.1:5000", "http://tv.example/two",
            "http://tv.example/three", "rtp://@239.1.1.4:5000"};
    /**
     * Kept in seconds to match the guide rows. JUnit makes a new instance per test, so each test's
     * guide is centred on its own start time.
     */
    protected final long now = System.currentTimeMillis() / 1000;
    protected ActivityController<PlayerActivity> controller;
    protected PlayerActivity activity;
    protected MediaPlayer player;

    @Before
    public void setUpChannels() {
        // Trampoline runs io-scheduled work at once on the subscribing thread, so loads finish
        // before the looper is idled.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Keeps a handle on the player the activity creates, which assertPlaying inspects later.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // Both timestamps are set to now so that no channel or guide sync is due. commit writes
        // synchronously, before the activity starts.
        prefs().edit().putLong("last_channels_sync", System.currentTimeMillis())
                .putLong("last_epg_sync", System.currentTimeMillis()).commit();
        CategoryData news = new CategoryData("News"), sport = new CategoryData("Sport");
        // Sport gets the lower order number (1), News the higher (2).
        news.setOrderNum(2);
        sport.setOrderNum(1);
        CategoryStore.insertCategories(context, Arrays.asList(news, sport));
        String[] titles = {"One", "Two", "Three", "Four"};
        int[] orders = {5, 6, 7, 9};
        ChannelData[] channels = new ChannelData[4];
        // Channel i gets unique id 11+i and the other id 101+i, so Three is 13 and 103.
        for (int i = 0; i < 4; i++) {
            channels[i] = new ChannelData();
            channels[i].setUniqueId(11 + i);
            channels[i].setTitle(titles[i]);
            channels[i].setOrderNumber(orders[i]);
            channels[i].setINextId(101 + i);
            channels[i].setStreamUrl(URLS[i]);
            addMedia(URLS[i]);
        }
        ChannelStore.insertChannels(context, Arrays.asList(channels));
        SparseArray<List<Integer>> links = new SparseArray<>();
        // News holds One, Three and Four (11, 13, 14); Sport holds only Two.
        links.put(NEWS, Arrays.asList(11, 13, 14));
        links.put(sport.getId(), Arrays.asList(12));
        CategoryStore.saveCategoryChannels(context, links);
        SQLiteDatabase epg = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("epg.db"), null);
        epg.execSQL("CREATE TABLE epg (c integer, e integer, s integer, t varchar(255))");
        String[] shows = {"Morning news", "Weather", "Football"};
        for (int i = 0; i < 3; i++) {
            // Three guide rows for id 103, which is Three. The insert lists s before e, so s is
            // the start. Row i runs from now-5400+3600i to now-1800+3600i: i=0 ended half an hour
            // ago, i=1 spans now (now-1800 to now+1800), and i=2 starts half an hour ahead.
            epg.execSQL("INSERT INTO epg (c, s, e, t) VALUES (103, ?, ?, ?)",
                    new Object[]{now - 5400 + i * 3600, now - 1800 + i * 3600, shows[i]});
        }
        epg.setVersion(1);
        epg.close();
    }

    @After
    public void resetRx() {
        // Restores the default schedulers so the trampoline hook does not leak into later tests.
        RxJavaPlugins.reset();
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
    }

    protected static void addMedia(String url) {
        // Robolectric's media player shadow only accepts data sources with registered media info.
        // Each source gets a one-day duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
    }

    protected void watch(int category, int lastChannel) {
        // Committed before the activity is built, so whatever it reads at start already holds this
        // category and channel. setup() drives create, start and resume, and the idle then runs
        // what they posted.
        prefs().edit().putInt("last_category", category).putInt("last_channel", lastChannel).commit();
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        idleMainLooper();
    }

    protected void assertPlaying(String url) {
        // Checks only the last created player. Matching the URL is not enough: the player must
        // also be in STARTED state.
        assertTrue("plays " + url, DataSource.toDataSource(url).equals(shadowOf(player).getDataSource()));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    /** Key down and up; an arrow nobody handled moves the focus as the view root would. */
    protected void press(int... keys) {
        for (int key : keys) {
            // Only the down event's result counts as handled. The up event is sent to complete the
            // press.
            boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // Maps the four arrows to focus directions. Any other key gives 0 and never moves
            // focus here.
            int direction = key == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : key == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : key == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : key == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = activity.getWindow().getDecorView().findFocus();
            // Mirrors the view root: focus moves only when no one consumed the key, the key is an
            // arrow and some view holds focus.
            View next = handled || direction == 0 || focused == null ? null : focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
            // Advances the paused main looper 100 ms after each key, so delayed work it triggered
            // runs before the next key.
            idleFor(100);
        }
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
