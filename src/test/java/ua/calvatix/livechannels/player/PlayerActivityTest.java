/*
 * Drives PlayerActivity through PlayerTestCase's helpers. Each test watches a channel of the NEWS
 * category, sends remote-control keys or a player error, lets main-looper time pass and checks the
 * stream played, the overlay and the stored preferences. The lineup, the guide rows and the URLS
 * array come from the base class, and 11 and 13 are unique channel ids in it.
 */
package ua.calvatix.livechannels.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

import ua.calvatix.iptv_beta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerActivityTest extends PlayerTestCase {
    @Test
    public void resumePlaysLastChannelOfLastCategoryThroughProxies() {
        prefs().edit().putBoolean("udp_proxy_enabled", true).commit();
        // The expected URL is the channel's multicast address rewritten for the local UDP proxy
        // once that preference is on.
        addMedia("http://127.0.0.1:1234/udp/239.1.1.1:5000");
        watch(NEWS, -1);

        assertPlaying("http://127.0.0.1:1234/udp/239.1.1.1:5000");
        assertEquals(11, prefs().getInt("last_channel", 0));
        // The cover stays over the video right after playback starts and is gone 600 ms later.
        View cover = activity.findViewById(R.id.video_sutter_view);
        assertEquals(View.VISIBLE, cover.getVisibility());
        idleFor(600);
        assertEquals(View.GONE, cover.getVisibility());

        // The stored channel and the HTTP proxy are changed before pause and resume, so resume
        // must read preferences again and play channel 13 in its proxied form.
        prefs().edit().putInt("last_channel", 13).putBoolean("http_proxy_enabled", true).commit();
        addMedia("http://127.0.0.1/demo3.cgi?http://tv.example/three");
        controller.pause().resume();
        idleMainLooper();
        assertPlaying("http://127.0.0.1/demo3.cgi?http://tv.example/three");
    }

    @Test
    public void overlayShowsChannelAndGuideThenHides() {
        watch(NEWS, 13);
        View overlay = activity.findViewById(R.id.now_playing_holder);
        View controls = overlay.findViewById(R.id.controls);
        idleFor(1000);
        assertEquals(1f, controls.getAlpha(), 0.01f);
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        assertEquals("Three", text(overlay, R.id.title));
        assertTrue(text(overlay, R.id.time).matches("\\d\\d:\\d\\d"));
        assertEquals("Weather", text(overlay, R.id.current_program));
        assertEquals(hhmm.format(new Date((now - 1800) * 1000)), text(overlay, R.id.start_time));
        assertEquals(hhmm.format(new Date((now + 1800) * 1000)), text(overlay, R.id.end_time));
        // The current programme runs from 1800 s before now to 1800 s after, and the progress
        // expected is 500, give or take 20.
        assertEquals(500, ((ProgressBar) overlay.findViewById(R.id.playback_progress)).getProgress(), 20);
        // The first argument is only the failure message, showing the actual text.
        assertTrue(text(overlay, R.id.next_program), text(overlay, R.id.next_program).matches(".*30 minutes.* Football"));

        // Five more seconds with no input hide the controls; MENU then toggles them, INFO shows
        // them.
        idleFor(5000);
        assertEquals(0f, controls.getAlpha(), 0.01f);
        press(KeyEvent.KEYCODE_MENU);
        idleFor(1000);
        assertEquals(1f, controls.getAlpha(), 0.01f);
        press(KeyEvent.KEYCODE_MENU);
        idleFor(1000);
        assertEquals(0f, controls.getAlpha(), 0.01f);
        press(KeyEvent.KEYCODE_INFO);
        idleFor(1000);
        assertEquals(1f, controls.getAlpha(), 0.01f);
        // BACK while the controls are shown only hides them; the activity keeps running.
        press(KeyEvent.KEYCODE_BACK);
        idleFor(1000);
        assertEquals(0f, controls.getAlpha(), 0.01f);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void upAndDownZapWithinCategoryAndWrapLeftAndRightChangeVolume() {
        watch(NEWS, 13);
        // Channel 13 plays URLS[2], and the category holds URLS[0], [2] and [3] in that order. Up
        // moves to [3] and then wraps to [0], down walks back, and the DPAD and CHANNEL keys act
        // alike.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertPlaying(URLS[3]);
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        assertPlaying(URLS[0]);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertPlaying(URLS[3]);
        press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertPlaying(URLS[2]);
        // Back on the starting stream, the stored last channel is 13 again.
        assertEquals(13, prefs().getInt("last_channel", 0));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Right and left step the music stream by one: 5 to 6, then two lefts to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // At volume 0 and muted, right must also unmute the stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void typedNumberPlaysThatChannelOfCategoryAfterPause() {
        watch(NEWS, -1);
        TextView number = activity.findViewById(R.id.channelNumSwitch);
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2); // 12 exceeds the 3 channels: 2 is dropped
        assertEquals("1", number.getText().toString());
        // DEL removes the last digit, and the field shows 0 when none are left.
        press(KeyEvent.KEYCODE_DEL);
        assertEquals("0", number.getText().toString());
        press(KeyEvent.KEYCODE_2);
        assertEquals("2", number.getText().toString());
        // The typed number is committed between 1300 and 1400 ms after the last key: 2 selects the
        // category's second channel, URLS[2], and the number field is hidden.
        idleFor(1300);
        assertPlaying(URLS[0]);
        idleFor(100);
        assertPlaying(URLS[2]);
        assertEquals(View.GONE, number.getVisibility());

        press(KeyEvent.KEYCODE_3);
        idleFor(1500);
        assertPlaying(URLS[3]);

        // BACK drops the pending number, so the stream stays on URLS[3].
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, number.getVisibility());
        idleFor(1500);
        assertPlaying(URLS[3]);
    }

    @Test
    public void streamErrorReloadsTheSameStream() {
        watch(NEWS, 13);
        // ASSERT makes any player call that is invalid in the player's current state fail the
        // test, instead of being ignored.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // After a server-died error, the same stream must be set up again within 100 ms.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        idleFor(100);
        assertPlaying(URLS[2]);
    }

    @Test
    public void controlsShownWhileAutoHideIsOffStayUntilItIsOn() {
        watch(NEWS, 13);
        // A fader built on the overlay: with auto-hide off it stays shown past 6 s, and with
        // auto-hide back on it hides within the next 6 s.
        PlaybackControlsFader fader = new PlaybackControlsFader(activity.findViewById(R.id.now_playing_holder));
        fader.disableAutoHide();
        fader.show(true);
        idleFor(6000);
        assertTrue(fader.isVisible());
        fader.enableAutoHide();
        idleFor(6000);
        assertFalse(fader.isVisible());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
