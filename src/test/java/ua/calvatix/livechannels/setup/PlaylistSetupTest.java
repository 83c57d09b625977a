/*
 * Drives the setup wizard from channel settings through the playlist sources on the test server.
 * It covers the provider list, custom playlists saved by URL or found on disk, the editor that
 * creates or renames them, and the delete confirmation. Picking a source shows validation, then
 * sync, and only then does the selected playlist URI and title change. Creating or editing a
 * playlist stores it after validation and leaves the active playlist alone. List rows use 5000
 * plus the item id, and their sub-actions use 7000 or 9000 plus that id.
 */
package ua.calvatix.livechannels.setup;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.CustomPlaylist;
import ua.calvatix.livechannels.model.CustomPlaylistStore;
import ua.calvatix.livechannels.utils.PlaylistUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Providers, custom playlists, the playlist editor and the file picker. */
public class PlaylistSetupTest extends SetupStepsTestCase {

    @Test
    public void providerListFailsWithToastThenChosenProviderBecomesActive() throws Exception {
        int closedPort;
        // Binds an ephemeral loopback port and closes it at once, leaving a port number with
        // nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Requests sent through the proxy now go to that closed port, so loading the provider list
        // fails. The finally block points the proxy back at the test server for the rest of this
        // test and for others.
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            openChannelSettings();
            click(4);
            assertTrue(current() instanceof ProvidersFragment);
            await(() -> toasted(R.string.settings_msg_isp_list_failed));
            // After the failure the screen shows a single action and keeps it disabled.
            assertEquals(1, current().getActions().size());
            assertFalse(current().getActions().get(0).isEnabled());
        } finally {
            server.useAsProxy();
        }

        // Leaves the providers screen and opens it again with a working proxy, so the list loads
        // this time.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(4);
        await(() -> action(5003) != null);
        assertNotNull(action(5007));
        assertNull(action(5000)); // "Old Test Line" has inext_id 0

        // Sub-action 7003 of provider 5003 makes it active. Validation comes first, then sync,
        // which toasts the six channels found in its playlist.
        pick(5003, 7003);
        assertTrue(current() instanceof ValidationProgressFragment);
        await(() -> current() instanceof SyncProgressFragment);
        assertTrue(toasted(R.string.setup_info_channels_found, "6"));
        assertEquals(server.baseUrl() + "/playlists/kyivnet.m3u",
                PlaylistUtils.getSelectedPlaylistUri(context));
        assertEquals("KyivNet Home", PlaylistUtils.getSelectedPlaylistTitle(context));
    }

    @Test
    public void newUrlPlaylistNeedsValidUrlAndIsStoredAfterValidation() throws Exception {
        String url = server.baseUrl() + "/playlists/dniprolink.m3u";
        openChannelSettings();
        click(5);
        click(7);
        assertTrue(current() instanceof PlaylistEditFragment);
        assertEquals("http://", action(7).getEditDescription().toString());
        assertFalse(action(10).isEnabled()); // nothing edited yet
        edit(7, "  abcde  ");
        // Spaces are trimmed before the length check, so five letters still do not enable saving.
        assertFalse(action(10).isEnabled()); // trimmed URL too short
        edit(7, "");
        assertFalse(action(10).isEnabled());
        edit(7, url);
        assertTrue(action(10).isEnabled());
        edit(5, "Dnipro");

        click(10);
        assertTrue(current() instanceof ValidationProgressFragment);
        // Nothing is stored while validation runs; the playlist is written only once it passes.
        assertTrue(CustomPlaylistStore.getCustomPlaylists(context).isEmpty());
        await(() -> current() instanceof ValidationCompletedFragment);
        assertTrue(toasted(R.string.playlist_saved));
        List<CustomPlaylist> saved = CustomPlaylistStore.getCustomPlaylists(context);
        assertEquals(1, saved.size());
        assertEquals("Dnipro", saved.get(0).getName());
        assertEquals(url, saved.get(0).getUrl());
        // Saving a new playlist keeps the previously selected one active.
        assertEquals(OLD_URL, PlaylistUtils.getSelectedPlaylistUri(context));

        click(2); // Continue: back to the list, which now shows the playlist
        assertEquals("Dnipro", action(5000 + saved.get(0).getId()).getTitle().toString());
    }

    @Test
    public void savedPlaylistIsMadeActive() throws Exception {
        String url = server.baseUrl() + "/playlists/kyivnet.m3u";
        int id = CustomPlaylistStore.saveCustomPlaylist(context, -1, "Kyiv", url).getId();
        openChannelSettings();
        click(5);
        assertEquals("Kyiv", action(5000 + id).getTitle().toString());

        // 7000 plus the id activates a saved playlist; 9000 plus the id opens it in the editor.
        pick(5000 + id, 7000 + id);
        assertTrue(current() instanceof ValidationProgressFragment);
        await(() -> current() instanceof SyncProgressFragment);
        assertEquals(url, PlaylistUtils.getSelectedPlaylistUri(context));
        assertEquals("Kyiv", PlaylistUtils.getSelectedPlaylistTitle(context));
    }

    @Test
    public void savedPlaylistIsEditedInPlaceAndDeletedOnConfirmation() throws Exception {
        String url = server.baseUrl() + "/playlists/kyivnet.m3u";
        int id = CustomPlaylistStore.saveCustomPlaylist(context, -1, "Kyiv", url).getId();
        openChannelSettings();
        click(5);
        pick(5000 + id, 9000 + id);
        assertTrue(current() instanceof PlaylistEditFragment);
        assertEquals(url, action(7).getEditDescription().toString());
        assertEquals("Kyiv", action(5).getEditDescription().toString());
        // The editor opens filled from the stored playlist, with saving disabled until something
        // changes.
        assertFalse(action(10).isEnabled());
        edit(5, "Kyiv 2");
        click(10);
        await(() -> current() instanceof ValidationCompletedFragment);
        List<CustomPlaylist> saved = CustomPlaylistStore.getCustomPlaylists(context);
        // Still one playlist with the same id: editing updates the row instead of adding another.
        assertEquals(1, saved.size());
        assertEquals("Kyiv 2", CustomPlaylistStore.getCustomPlaylistById(context, id).getName());

        click(2);
        assertEquals("Kyiv 2", action(5000 + id).getTitle().toString());
        pick(5000 + id, 9000 + id);
        // In the delete confirmation, sub-action 22 cancels and 21 deletes. After deletion the
        // list returns without the row.
        pick(20, 22); // cancel keeps it
        assertNotNull(CustomPlaylistStore.getCustomPlaylistById(context, id));
        pick(20, 21);
        assertNull(CustomPlaylistStore.getCustomPlaylistById(context, id));
        assertTrue(toasted(R.string.playlist_deleted));
        assertTrue(current() instanceof CustomPlaylistsFragment);
        assertNull(action(5000 + id));
    }

    @Test
    public void filePickerAsksPermissionAndListsM3uFilesOrGoesBackWithoutThem() throws Exception {
        openChannelSettings();
        click(5);
        // The second click is on the custom playlists screen and opens the file picker, which asks
        // for storage read permission before listing.
        click(5);
        assertTrue(current() instanceof PlaylistFilePickerFragment);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(current().getActions().get(0).isEnabled()); // loading, waits for the permission
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission result itself. The test grants the
        // permission on the shadow and calls the callback with the same request code.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> current() instanceof CustomPlaylistsFragment);
        // With no playlist files present, the picker goes back to the list with a toast.
        assertTrue(toasted(R.string.m3u_files_search_failed)); // no .m3u files yet

        File dir = context.getExternalFilesDir(null);
        // One playlist sits in a subfolder and is copied from a stub, one is a bare header at the
        // top level, and a text file must be ignored.
        File known = new File(dir, "Music/a.m3u");
        known.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/playlists/kyivnet.m3u").toPath(), known.toPath());
        File fresh = new File(dir, "B.m3u");
        Files.write(fresh.toPath(), "#EXTM3U\n".getBytes());
        Files.write(new File(dir, "notes.txt").toPath(), "x".getBytes());
        // Stored under its full path, so the picker matches the file to a saved playlist named
        // Known.
        CustomPlaylistStore.saveCustomPlaylist(context, -1, "Known", known.getPath());
        click(5);
        await(() -> action(5000) != null);
        // Only the two .m3u files are listed: the nested one is included and the text file is left
        // out.
        assertEquals(2, current().getActions().size());
        assertEquals("a.m3u", action(5000).getTitle().toString());
        assertEquals("B.m3u", action(5001).getTitle().toString());

        pick(5001, 7001); // not saved yet: the editor, titled after the file
        assertTrue(current() instanceof PlaylistEditFragment);
        assertEquals(fresh.getPath(), action(7).getEditDescription().toString());
        // An unsaved file opens the editor with its path as the URL and its name without the
        // extension as the title, ready to save.
        assertEquals("B", action(5).getEditDescription().toString());
        assertTrue(action(10).isEnabled());
        activity.getSupportFragmentManager().popBackStackImmediate();

        pick(5000, 7000); // saved: made active after validation
        assertTrue(current() instanceof ValidationProgressFragment);
        await(() -> current() instanceof SyncProgressFragment);
        assertEquals(known.getPath(), PlaylistUtils.getSelectedPlaylistUri(context));
        assertEquals("Known", PlaylistUtils.getSelectedPlaylistTitle(context));
    }
}
