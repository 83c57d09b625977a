/*
 * Launches TvInputSetupActivity afresh for each scenario with a chosen subaction and checks which
 * guided step appears. It then exercises the main menu, About, channel, guide and UDP proxy
 * settings. Choices are made by calling the fragment's click, sub-action and edit callbacks
 * directly, as leanback would. Effects are read back from the "tvchannels" preferences, toasts and
 * WorkManager's unique work. Periodic work is scheduled only once a settings screen is left or
 * stopped, so tests assert it is absent before that.
 */
package ua.calvatix.livechannels.setup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.AppTestCase;
import ua.calvatix.livechannels.utils.PlaylistUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Entry, Welcome, main menu, About, channel, EPG and UDP proxy settings, driven through TvInputSetupActivity. */
public class SetupScreensTest extends AppTestCase {
    private ActivityController<TvInputSetupActivity> controller;

    /**
     * Stores a playlist on the test server and its title as the selected one, and returns the URL
     * for description checks.
     */
    private String selectPlaylist() {
        String url = server.baseUrl() + "/playlists/kyivnet.m3u";
        PlaylistUtils.saveSelectedPlaylistUri(context, url);
        PlaylistUtils.saveSelectedPlaylistTitle(context, "Kyivnet");
        return url;
    }

    private GuidedStepSupportFragment open(int subaction) {
        // Each call builds a new activity and replaces controller, so later helpers act on the
        // newest one.
        controller = Robolectric.buildActivity(TvInputSetupActivity.class,
                new Intent(context, TvInputSetupActivity.class).putExtra("subaction", subaction)).setup();
        return current();
    }

    private GuidedStepSupportFragment current() {
        // Idles first so that pending fragment transactions commit before the current step is
        // looked up.
        idleMainLooper();
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                controller.get().getSupportFragmentManager());
    }

    private GuidedStepSupportFragment back() {
        // Back goes through the dispatcher, so the fragments' back callbacks run as they would on
        // a device.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        return current();
    }

    /** Picks a sub-action the way leanback does when a row of an expanded list is clicked. */
    private static void pick(GuidedStepSupportFragment f, long parent, long id) {
        // Fails the test when the parent has no sub-action with that id, rather than doing
        // nothing.
        for (GuidedAction sub : f.findActionById(parent).getSubActions()) {
            if (sub.getId() == id) {
                f.onSubGuidedActionClicked(sub);
                return;
            }
        }
        throw new AssertionError("no sub-action " + id);
    }

    /** Leanback writes the edited text into the edit description, then calls this. */
    private static void edit(GuidedStepSupportFragment f, long id, String text) {
        GuidedAction action = f.findActionById(id);
        action.setEditDescription(text);
        f.onGuidedActionEditedAndProceed(action);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
    }

    private WorkInfo work(String name) throws Exception {
        // Returns the first info for the unique name, or null when nothing was enqueued under it.
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
        return infos.isEmpty() ? null : infos.get(0);
    }

    private Data input(String name) throws Exception {
        // WorkInfo does not expose a request's input data, so it is read from the WorkSpec in
        // WorkManager's own database.
        return WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao()
                .getWorkSpec(work(name).getId().toString()).input;
    }

    private long periodHours(String name) throws Exception {
        // Converts the periodic repeat interval to whole hours. Throws when no work exists under
        // the name.
        return TimeUnit.MILLISECONDS.toHours(work(name).getPeriodicityInfo().getRepeatIntervalMillis());
    }

    @Test
    public void entryPicksScreenByDevicePlaylistAndSubaction() {
        selectPlaylist();
        // Without the manufacturer set below, subaction 1002 lands on About instead of channel
        // settings.
        assertTrue(open(1002) instanceof AboutSetupFragment);

        ShadowBuild.setManufacturer("inext");
        assertTrue(open(1002) instanceof ChannelSettingsFragment);
        assertTrue(open(1003) instanceof EpgSyncFragment);
        assertTrue(open(1004) instanceof UdpProxyFragment);
        assertTrue(open(1005) instanceof AboutSetupFragment);
        assertTrue(open(1001) instanceof SetupFragment);

        // With no selected playlist, even 1003 opens Welcome.
        prefs().edit().remove("selected_playlist_uri").apply();
        assertTrue(open(1003) instanceof WelcomeFragment);
    }

    @Test
    public void welcomeBeginsWithChannelSettingsThatCannotUpdateWithoutPlaylist() {
        ShadowBuild.setManufacturer("inext");
        GuidedStepSupportFragment welcome = open(1002);
        welcome.onGuidedActionClicked(welcome.getActions().get(0));

        GuidedStepSupportFragment settings = current();
        assertTrue(settings instanceof ChannelSettingsFragment);
        // With no playlist, the source description is empty and the update action (20) is
        // disabled.
        assertEquals("", settings.findActionById(11).getDescription().toString());
        assertFalse(settings.findActionById(20).isEnabled());
    }

    @Test
    public void mainMenuOpensEachScreenAndAboutShowsVersion() {
        ShadowBuild.setManufacturer("inext");
        selectPlaylist();
        GuidedStepSupportFragment menu = open(1001);
        // Menu action ids are paired by index with the screen each one opens. Every screen
        // receives the menu's subaction 1001 in its arguments.
        long[] ids = {22, 33, 6, 3};
        Class<?>[] screens = {ChannelSettingsFragment.class, EpgSyncFragment.class,
                UdpProxyFragment.class, AboutSetupFragment.class};
        GuidedStepSupportFragment opened = null;
        for (int i = 0; i < ids.length; i++) {
            if (opened != null) {
                assertTrue(back() instanceof SetupFragment);
            }
            menu.onGuidedActionClicked(menu.findActionById(ids[i]));
            opened = current();
            assertEquals(screens[i], opened.getClass());
            assertEquals(1001, opened.getArguments().getInt("subaction"));
        }
        // About's description is its format string filled with the version 2.2.3.
        assertEquals(context.getString(R.string.setup_about_description, "2.2.3"),
                opened.getGuidanceStylist().getDescriptionView().getText().toString());
    }

    @Test
    public void channelSettingsSaveChoicesAndBackOpensSyncWithMetaReload() throws Exception {
        ShadowBuild.setManufacturer("inext");
        String url = selectPlaylist();
        GuidedStepSupportFragment settings = open(1002);
        // The source line shows the title and URL of the selected playlist.
        assertEquals("Kyivnet: " + url, settings.findActionById(11).getDescription().toString());

        // Each pick must set a preference: period 42 gives 6, sort 62 gives 1, names 31 and
        // categories 51 turn playlist values off, and logos 71 gives 2.
        pick(settings, 40, 42);
        pick(settings, 60, 62);
        pick(settings, 30, 31);
        pick(settings, 50, 51);
        pick(settings, 70, 71);
        assertEquals(6, prefs().getInt("bundle_key_sync_period", 0));
        assertEquals(1, prefs().getInt("channels_sort_order", 0));
        assertFalse(prefs().getBoolean("channel_names_from_playlist", true));
        assertFalse(prefs().getBoolean("channel_categories_from_playlist", true));
        assertEquals(2, prefs().getInt("channel_logos_from_playlist_key", 0));
        // Changing the period alone schedules nothing while the screen is open.
        assertNull(work("SyncPlaylistPeriodic"));

        // Leaving by back opens sync with channel meta reload requested. It also enqueues the
        // resync with meta reload 1 and flush 0, and schedules the periodic sync at the chosen 6
        // hours.
        GuidedStepSupportFragment sync = back();
        assertTrue(sync instanceof SyncProgressFragment);
        assertTrue(sync.getArguments().getBoolean(SyncProgressFragment.KEY_SYNC_CHANNELS_META));
        assertEquals(WorkInfo.State.ENQUEUED, work("ReSyncPlaylistWork").getState());
        assertEquals(1, input("ReSyncPlaylistWork").getInt("sync_reload_channels_meta", -1));
        assertEquals(0, input("ReSyncPlaylistWork").getInt("sync_flush_channels", -1));
        assertEquals(6, periodHours("SyncPlaylistPeriodic"));
    }

    @Test
    public void channelSettingsLeftOtherwiseRequestSyncExceptForHiddenLogos() throws Exception {
        ShadowBuild.setManufacturer("inext");
        selectPlaylist();
        GuidedStepSupportFragment settings = open(1002);
        // Starts from logo option 2 so that choosing 73 visibly resets it to 0.
        prefs().edit().putInt("channel_logos_from_playlist_key", 2).apply();
        pick(settings, 70, 73);
        assertEquals(0, prefs().getInt("channel_logos_from_playlist_key", -1));
        // Stops the activity without pressing back. This logo change alone enqueues neither a
        // resync nor a periodic sync.
        controller.pause().stop();
        assertNull(work("ReSyncPlaylistWork"));
        assertNull(work("SyncPlaylistPeriodic"));

        settings = open(1002);
        // A categories change, by contrast, requests a resync with meta reload once the activity
        // stops.
        pick(settings, 50, 52);
        assertTrue(prefs().getBoolean("channel_categories_from_playlist", false));
        controller.pause().stop();
        assertEquals(1, input("ReSyncPlaylistWork").getInt("sync_reload_channels_meta", -1));
    }

    @Test
    public void updateChannelsOpensSyncWithoutMetaReload() throws Exception {
        ShadowBuild.setManufacturer("inext");
        selectPlaylist();
        GuidedStepSupportFragment settings = open(1002);
        GuidedAction update = settings.findActionById(20);
        // Enabled because a playlist is selected.
        assertTrue(update.isEnabled());
        settings.onGuidedActionClicked(update);

        GuidedStepSupportFragment sync = current();
        assertTrue(sync instanceof SyncProgressFragment);
        // Update requests sync without channel meta reload, both in the fragment arguments and in
        // the work input.
        assertFalse(sync.getArguments().getBoolean(SyncProgressFragment.KEY_SYNC_CHANNELS_META));
        assertEquals(0, input("ReSyncPlaylistWork").getInt("sync_reload_channels_meta", -1));
    }

    @Test
    public void epgSettingsSaveIntervalRequestSyncAndReschedule() throws Exception {
        ShadowBuild.setManufacturer("inext");
        selectPlaylist();
        GuidedStepSupportFragment epg = open(1003);
        GuidedAction syncNow = epg.findActionById(20);
        assertTrue(syncNow.isEnabled());
        epg.onGuidedActionClicked(syncNow);
        assertEquals(WorkInfo.State.ENQUEUED, work("SyncEPG").getState());
        assertEquals(context.getString(R.string.epg_sync_started_msg), ShadowToast.getTextOfLatestToast());

        // Cancelled and the toast cleared, so the next checks prove the interval pick enqueues
        // guide sync and toasts again on its own.
        WorkManager.getInstance(context).cancelUniqueWork("SyncEPG").getResult().get();
        ShadowToast.reset();
        pick(epg, 40, 42);
        assertEquals(6, prefs().getInt("bundle_key_epg_sync_period", 0));
        assertEquals(WorkInfo.State.ENQUEUED, work("SyncEPG").getState());
        assertEquals(context.getString(R.string.epg_sync_started_msg), ShadowToast.getTextOfLatestToast());
        // Periodic guide sync waits until the screen stops, then repeats every 6 hours.
        assertNull(work("SyncEPGPeriodic"));
        controller.pause().stop();
        assertEquals(6, periodHours("SyncEPGPeriodic"));
    }

    @Test
    public void udpProxySavesSwitchAddressAndPort() {
        ShadowBuild.setManufacturer("inext");
        selectPlaylist();
        GuidedStepSupportFragment udp = open(1004);
        pick(udp, 20, 21);
        assertTrue(prefs().getBoolean("udp_proxy_enabled", false));
        // Spaces around the address are trimmed before it is stored and shown as the action's
        // description.
        edit(udp, 31, " 127.0.0.10 ");
        edit(udp, 32, "4022");
        assertEquals("127.0.0.10", prefs().getString("udp_proxy_address", null));
        assertEquals("4022", prefs().getString("udp_proxy_port", null));
        assertEquals("127.0.0.10", udp.findActionById(31).getDescription().toString());
        // Valid entries raise no toast.
        assertNull(ShadowToast.getLatestToast());

        pick(udp, 20, 22);
        assertFalse(prefs().getBoolean("udp_proxy_enabled", true));
    }

    @Test
    public void udpProxyRejectsBadAddressAndPort() {
        ShadowBuild.setManufacturer("inext");
        selectPlaylist();
        GuidedStepSupportFragment udp = open(1004);
        edit(udp, 31, "127.0.0");
        // A three-part address is rejected with a format toast. The stored value stays empty and
        // the description falls back to its hint text.
        assertEquals(context.getString(R.string.settings_message_wrong_format), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("udp_proxy_address", null));
        assertEquals(context.getString(R.string.udp_proxy_ip_title_desc), udp.findActionById(31).getDescription().toString());

        ShadowToast.reset();
        // A port containing a letter is rejected the same way.
        edit(udp, 32, "80a");
        assertEquals(context.getString(R.string.settings_message_wrong_format), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("udp_proxy_port", null));
    }
}
