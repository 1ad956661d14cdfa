/*
 * Each test starts from three untagged MP3 files, SongA to SongC, each next to an .lrc file with
 * one timed line. The songs are saved with artists Singer0 to Singer2, and then the main activity
 * is started. Tests act on views and run queued work with Host.idle or Host.idleFor, and started
 * services with Host.runServices. They then read the state of the Player held by the application.
 */
package com.prisario.music;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.model.lrc.LrcView;
import com.prisario.music.model.player.Player;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.LrcSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import mp3.music.musicproplayer.R;

/** Playback as a user drives it: list taps, the now-playing pager, the queue, the drawer's sleep timer and desk lyrics. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Kept in save order, the same order the song list and the queue show them.
     */
    private final Music[] songs = new Music[3];
    private MainActivity activity;
    private Player player;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 3; i++) {
            // The character offset gives SongA, SongB and SongC.
            String name = "Song" + (char) ('A' + i);
            File file = Host.mp3("Music", name + ".mp3", null, null, null);
            // Each lyric file has one line at 0:00 reading the song name plus " la", such as
            // "SongA la", which the desk lyrics test expects.
            Files.write(new File(file.getParent(), name + ".lrc").toPath(), ("[00:00.00]" + name + " la").getBytes());
            songs[i] = new Music();
            songs[i].setName(name);
            songs[i].setArtist("Singer" + i);
            songs[i].setPath(file.getPath());
            MusicLibrary.getInstance().saveMusic(songs[i]);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        player = ((MyApplication) activity.getApplication()).musicManager.getPlayer();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(View v) {
        v.performClick();
        Host.idle();
    }

    private void tap(int listId, int position) throws Exception {
        ListView list = (ListView) view(listId);
        // Uses the laid-out child, so the position must be visible on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        Host.runServices();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void tapPlaysSongAndFillsQueue() throws Exception {
        tap(R.id.music_set_list, 1);
        assertEquals(songs[1], player.getCurrentMusic());
        // The queue holds the whole tapped list in list order, not only the songs from the tapped
        // one on.
        assertTrue(player.isPlaying());
        assertEquals(Arrays.asList(songs), player.getPlayList());
        // After a tap, set -2 lists the song just played first.
        assertEquals(songs[1], MusicLibrary.getInstance().getMusicList(new MusicSet(-2)).get(0));
    }

    @Test
    public void swipePlaysThatPage() throws Exception {
        tap(R.id.music_set_list, 1);
        click(view(R.id.main_now_playing));
        ViewPager pager = (ViewPager) view(R.id.music_play_pager);
        // The pager opens on the playing song's page, index 1 for SongB.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("SongB", text(R.id.music_play_title));
        // a finger drag from right to left across the pager
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Nine events 20 ms apart move the finger from 90% to 10% of the width in 10% steps; i = 0
        // is the press and i = 8 the lift.
        for (int i = 0; i <= 8; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, pager.getWidth() * (0.9f - 0.1f * i), y, 0));
        }
        Host.runServices();
        // The right-to-left swipe shows the next page, and the player follows it to SongC.
        assertEquals(songs[2], player.getCurrentMusic());
        assertEquals("SongC", text(R.id.music_play_title));
    }

    @Test
    public void completionPlaysTheNext() throws Exception {
        tap(R.id.music_set_list, 2);
        // Starting from the last song, 1.1 s is enough for the short file to end, and playback
        // wraps round to the first song.
        Host.idleFor(1100);
        assertEquals(songs[0], player.getCurrentMusic());
        assertTrue(player.isPlaying());
        assertEquals(songs[0], MusicLibrary.getInstance().getMusicList(new MusicSet(-2)).get(0));
    }

    @Test
    public void shuffleKeepsCurrentSongAtCurrentPage() throws Exception {
        tap(R.id.music_set_list, 2);
        click(view(R.id.main_now_playing));
        click(view(R.id.main_shuffle));
        assertTrue(player.getPlayMode().isShuffle());
        ViewPager pager = (ViewPager) view(R.id.music_play_pager);
        // the pager's pages are its adapter's list
        Field field = pager.getAdapter().getClass().getDeclaredField("musics");
        field.setAccessible(true);
        List<?> pages = (List<?>) field.get(pager.getAdapter());
        // After shuffle the playing song stays on page 2, at index 2 of the pages, and all three
        // songs are still there.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(songs[2], pages.get(2));
        assertTrue(pages.containsAll(Arrays.asList(songs)));
        // a song deleted elsewhere shortens the queue below the page shown
        MusicLibrary.getInstance().deleteMusic(songs[0]);
        // After the queue update command runs, the same pages list object holds only SongB and
        // SongC.
        MusicPlayService.sendCommand(activity, "opraton_action_update_music_queue", 0);
        Host.runServices();
        assertEquals(Arrays.asList(songs[1], songs[2]), pages);
        // each completion plays another song than the one that ended
        for (int i = 0; i < 20; i++) {
            Music ended = player.getCurrentMusic();
            Host.idleFor(1000);
            assertNotEquals(ended, player.getCurrentMusic());
        }
    }

    private View openSleep() {
        click(view(R.id.main_menu));
        click(view(R.id.slidingmenu_sleep));
        // The sleep dialog is a fragment tagged "sleep"; its view is what the helpers search.
        return activity.getSupportFragmentManager().findFragmentByTag("sleep").getView();
    }

    private CheckBox box(View dialog, int i) {
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.sleep_item_container);
        // Items sit at every other child of the container, so item i is child i * 2.
        return (CheckBox) items.getChildAt(i * 2).findViewById(R.id.sleep_item_checkbox);
    }

    /** Picks item i (5 = custom, with the text; 6 = off) and taps OK. */
    private void sleep(View dialog, int i, String custom) throws Exception {
        click(box(dialog, i));
        if (custom != null) {
            ((EditText) dialog.findViewById(R.id.sleep_item_edittext)).setText(custom);
        }
        click(dialog.findViewById(R.id.dialog_button_ok));
        Host.runServices();
    }

    @Test
    public void sleepTimerPausesAfterItsMinutesAndOffCancels() throws Exception {
        tap(R.id.music_set_list, 0);
        // The custom item is set to 1 minute; the drawer then shows a remaining time that contains
        // a colon.
        sleep(openSleep(), 5, "1");
        assertTrue(text(R.id.slidingmenu_sleep_surplus_time).contains(":"));
        // Choosing off shows the sleep_close toast, and 61 s later playback is still running.
        sleep(openSleep(), 6, null);
        assertEquals(activity.getString(R.string.sleep_close), ShadowToast.getTextOfLatestToast());
        Host.idleFor(61000);
        assertTrue(player.isPlaying());
        // A new 1-minute timer has not fired at 59 s but has by 61 s, when playback is paused.
        sleep(openSleep(), 5, "1");
        Host.idleFor(59000);
        assertTrue(player.isPlaying());
        Host.idleFor(2000);
        assertFalse(player.isPlaying());
    }

    @Test
    public void sleepDialogPresetCustomAndBadNumber() throws Exception {
        LrcSettings settings = new LrcSettings(activity);
        View dialog = openSleep();
        // Before anything is chosen, the first item is ticked.
        assertTrue(box(dialog, 0).isChecked());
        sleep(dialog, 2, null);
        // Item 2 means 30 minutes, as the stored value and the toast both show.
        assertEquals(30, settings.getSleepMinutes());
        assertEquals(activity.getString(R.string.sleep_mode_tips, 30), ShadowToast.getTextOfLatestToast());
        dialog = openSleep();
        assertTrue(box(dialog, 2).isChecked());
        sleep(dialog, 5, "45");
        dialog = openSleep();
        assertTrue(box(dialog, 5).isChecked());
        assertEquals("45", ((EditText) dialog.findViewById(R.id.sleep_item_edittext)).getText().toString());
        // A custom value that is not a number stores 10 minutes.
        sleep(dialog, 5, "x");
        assertEquals(10, settings.getSleepMinutes());
    }

    private LrcView deskLrc() {
        // Desk lyrics are a view added to the application's window manager, found through
        // Robolectric's shadow of it; null means no lyric view is attached.
        WindowManager manager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (v instanceof LrcView) {
                return (LrcView) v;
            }
        }
        return null;
    }

    @Test
    public void deskLyricsAppearAndGo() throws Exception {
        tap(R.id.music_set_list, 0);
        click(view(R.id.main_menu));
        click(view(R.id.slidingmenu_desk_lrc_toggle));
        assertTrue(new LrcSettings(activity).isDeskLrcEnabled());
        // One second lets the lyric window be added and show the line for 0:00.
        Host.idleFor(1000);
        assertEquals(player.getCurrentMusic().getName() + " la", deskLrc().getCurrentLine());
        click(view(R.id.slidingmenu_desk_lrc_toggle));
        Host.idleFor(1000);
        assertNull(deskLrc());
    }

    @Test
    public void queueHighlightsThePlayingSong() throws Exception {
        click(view(R.id.main_queue));
        // With nothing played, the queue page shows its empty layout; back returns to the list so
        // a song can be tapped.
        assertEquals(View.VISIBLE, view(R.id.music_empty_layout).getVisibility());
        activity.onBackPressed();
        Host.idle();
        tap(R.id.music_set_list, 0);
        click(view(R.id.main_queue));
        assertEquals(View.GONE, view(R.id.music_empty_layout).getVisibility());
        // Tapping the third queue row plays SongC; its title is numbered from 1 and drawn in
        // 0xFF35D1F0 while the other rows stay white.
        tap(R.id.music_list, 2);
        ListView list = (ListView) view(R.id.music_list);
        TextView title = (TextView) list.getChildAt(2).findViewById(R.id.song_name);
        assertEquals("3. SongC", title.getText().toString());
        assertEquals(0xFF35D1F0, title.getCurrentTextColor());
        assertEquals(android.graphics.Color.WHITE,
                ((TextView) list.getChildAt(0).findViewById(R.id.song_name)).getCurrentTextColor());
    }
}
