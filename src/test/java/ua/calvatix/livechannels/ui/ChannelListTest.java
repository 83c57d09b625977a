/*
 * Robolectric tests that drive PlayerActivity by key presses and check its channel browse overlay:
 * the category headers, channel rows and focus, the programme guide pane, the settings cards that
 * start setup, and the list opened before any channel has loaded. Fixtures such as watch, press,
 * activity, prefs and assertPlaying come from PlayerTestCase. The private helpers read state back
 * from the view tree: browse finds the fragment, rows and focusedRow read the row views, and text
 * pulls a TextView's string.
 */
package ua.calvatix.livechannels.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Row;
import androidx.leanback.widget.VerticalGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.calvatix.iptv_beta.R;
import ua.calvatix.livechannels.model.CategoryData;
import ua.calvatix.livechannels.player.PlayerActivity;
import ua.calvatix.livechannels.player.PlayerTestCase;
import ua.calvatix.livechannels.setup.TvInputSetupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ChannelListTest extends PlayerTestCase {
    @Test
    public void enterOpensListAtLastCategoryAndChoosingPlaysChannel() {
        watch(NEWS, 13);
        press(KeyEvent.KEYCODE_ENTER);
        ChannelBrowseFragment browse = browse();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < browse.getAdapter().size(); i++) {
            headers.add(((Row) browse.getAdapter().get(i)).getHeaderItem().getName());
        }
        // News sits at index 2 of these headers, so the selected position of 2 shows the list
        // opens on the category of the channel being watched.
        assertEquals(Arrays.asList("All channels", "Sport", "News", "Settings"), headers);
        assertEquals(2, browse.getSelectedPosition());
        // Each row reads number, name and current programme joined by spaces, so "001 One " ends
        // in a space when that channel's programme text is empty.
        assertEquals(Arrays.asList("001 One ", "002 Three Weather", "003 Four "), rows());
        assertEquals("Three", focusedRow());
        ImageView logo = activity.findViewById(R.id.channelLogo);
        assertNotNull(logo.getDrawable());
        List<Path> clips = new ArrayList<>();
        ((View) logo.getParent().getParent()).draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipPath(Path path) {
                clips.add(path);
                return super.clipPath(path);
            }
        });
        assertEquals("the logo frame clips to its rounded corners", 1, clips.size());

        // Focus starts on Three, the second row. The first UP reaches One and the second wraps to
        // Four, the last row. DOWN from Four then wraps back to One.
        press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Four", focusedRow());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("One", focusedRow());
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals(View.GONE, activity.findViewById(R.id.channels_list_holder).getVisibility());
        assertPlaying(URLS[0]);
    }

    @Test
    public void rightOpensGuideOfFocusedChannelAtCurrentProgramme() {
        watch(NEWS, 13);
        press(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_RIGHT);
        VerticalGridView guide = activity.findViewById(R.id.epgList);
        assertEquals(View.VISIBLE, guide.getVisibility());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < guide.getChildCount(); i++) {
            titles.add(text(guide.getChildAt(i), R.id.epgTitle));
        }
        assertEquals(Arrays.asList("Morning news", "Weather", "Football"), titles);
        // Index 1 is "Weather", the same programme the row for Three shows, so the guide opens on
        // the current programme.
        assertEquals(1, guide.getSelectedPosition());

        // LEFT and RIGHT hide and show only the guide. BACK closes the guide first and the list
        // only on a second press, so this order of presses is checked.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.GONE, guide.getVisibility());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, guide.getVisibility());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channels_list_holder).getVisibility());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.channels_list_holder).getVisibility());
    }

    @Test
    public void channelOfOtherCategoryIsRememberedAndSettingsCardsOpenSetup() {
        watch(NEWS, 13);
        // LEFT moves focus from the rows to the headers, UP goes from News to Sport, and RIGHT
        // enters Sport's rows, where Two gets focus.
        press(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Two", focusedRow());
        press(KeyEvent.KEYCODE_ENTER);
        assertPlaying(URLS[1]);
        // The stored category is compared with the id a CategoryData built from the name "Sport"
        // gives.
        assertEquals(new CategoryData("Sport").getId(), prefs().getInt("last_category", 0));

        // From the Sport header, at index 1, two DOWN presses reach Settings at index 3 and RIGHT
        // enters its cards.
        press(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT);
        // Each pass opens the focused card and then moves RIGHT to the next one, so the four cards
        // must carry subaction 1002 to 1005 in order. getNextStartedActivity consumes the started
        // intents one by one.
        for (int setup = 1002; setup <= 1005; setup++) {
            press(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_RIGHT);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(TvInputSetupActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(setup, intent.getIntExtra("subaction", 0));
        }
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(1001, shadowOf(activity).getNextStartedActivity().getIntExtra("subaction", 0));
    }

    @Test
    public void rowShowsEarliestAiringProgrammeWhilePaneSelectsTheLastOne() {
        // Rows for channel 104 go straight into the epg table. Old has ended, Long (now-3600 to
        // now+3600) and Short (now-600 to now+600) both air now, and Later is upcoming.
        SQLiteDatabase epg = SQLiteDatabase.openDatabase(context.getDatabasePath("epg.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        String[] shows = {"Old", "Long", "Short", "Later"};
        long[] starts = {now - 7200, now - 3600, now - 600, now + 3600};
        long[] ends = {now - 3600, now + 3600, now + 600, now + 7200};
        for (int i = 0; i < 4; i++) {
            epg.execSQL("INSERT INTO epg (c, s, e, t) VALUES (104, ?, ?, ?)", new Object[]{starts[i], ends[i], shows[i]});
        }
        epg.close();
        watch(NEWS, 14);
        press(KeyEvent.KEYCODE_ENTER);
        // The row shows Long, the airing programme with the earlier start. The guide lists all
        // four programmes, including the one that has ended, and selects index 2, Short, the last
        // airing one.
        assertEquals("003 Four Long", rows().get(2));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        VerticalGridView guide = activity.findViewById(R.id.epgList);
        assertEquals(4, guide.getAdapter().getItemCount());
        assertEquals(2, guide.getSelectedPosition());
    }

    @Test
    public void listOpenedBeforeTheFirstChannelArrivesCloses() {
        // The io scheduler is replaced so that background loading waits until triggerActions,
        // letting ENTER and BACK run before any channel data exists.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        prefs().edit().putInt("last_category", NEWS).putInt("last_channel", 13).commit();
        // The activity is built anew after the prefs are written, so it starts with these saved
        // values and the test scheduler.
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        press(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.channels_list_holder).getVisibility());
        // Running the queued io work and then idling the main looper delivers the data, and the
        // saved channel plays even though the list was opened and closed before it arrived.
        io.triggerActions();
        idleMainLooper();
        assertPlaying(URLS[2]);
    }

    private ChannelBrowseFragment browse() {
        return (ChannelBrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.channels_list_holder);
    }

    private List<String> rows() {
        // Only attached children of the grid are read, and children without a channelName view,
        // such as non-channel items, are skipped.
        VerticalGridView grid = browse().getMainFragment().getView().findViewById(R.id.container_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (row.findViewById(R.id.channelName) != null) {
                rows.add(text(row, R.id.channelNumber) + " " + text(row, R.id.channelName) + " " + text(row, R.id.mediaItemEPG));
            }
        }
        return rows;
    }

    private String focusedRow() {
        // If the focused view has no channelName child, text fails with a NullPointerException.
        return text(activity.getWindow().getDecorView().findFocus(), R.id.channelName);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
