/*
 * Exercises the music library both through its own calls and through the screens that drive it,
 * under Robolectric. The scan test writes real files through Host and runs the scan screen and its
 * services by hand until the scan reports it has finished. It then checks what the library stored,
 * and that a second scan changes nothing. The set test saves songs straight into the MusicLibrary
 * singleton and reads them back through numbered sets and playlists. The playlist test drives the
 * playlists page with clicks, dialogs and a synthetic drag, and every test compares results as
 * comma-joined names.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.service.MediaScanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import mp3.music.musicproplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void scanFindsTaggedAndUntaggedFilesAndRescanKeepsThem() throws Exception {
        // Two tagged files, one in a nested folder, and one untagged file with a space in its
        // name; the expected names show the untagged song takes its title from the file name
        // without the extension.
        File alpha = Host.mp3("Music", "a.mp3", "Alpha", "Ann", "First");
        Host.mp3("Music/x/y", "b.mp3", "Beta", "Bob", "Second");
        File plain = Host.mp3("Download", "My Song.mp3", null, null, null);
        // A non-MP3 file with text content sits beside the songs; the expected count of 3 shows it
        // is not taken as a song.
        try (FileWriter w = new FileWriter(new File(plain.getParentFile(), "broken.ogg"))) {
            w.write("not audio");
        }
        // Scan is opened from the main screen, which comes back to All music
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        assertEquals("Scan finished: 3 songs", scan());
        // The main screen was stopped before the scan and is restarted after it, so the row count
        // below checks that coming back reloads the scanned songs on screen, not only in the
        // database.
        main.restart().resume();
        Host.idle();
        assertEquals(3, ((ListView) main.get().findViewById(R.id.music_set_list)).getAdapter().getCount());
        List<Music> all = lib().getAllMusic();
        // Stored songs come back ordered by name: Alpha, Beta, then My Song.
        assertEquals("Alpha,Beta,My Song", names(all));
        Music a = all.get(0);
        assertEquals(alpha.getAbsolutePath(), a.getPath());
        assertEquals("Ann", a.getArtist());
        assertEquals("First", a.getAlbum());
        // Size equals the file's length on disk; the generated file's duration lands between 900
        // and 1200 milliseconds.
        assertEquals(alpha.length(), a.getSize());
        assertTrue(a.getDuration() > 900 && a.getDuration() < 1200);
        // A missing tag comes back as an empty string, so the untagged song's artist equals "".
        assertEquals("", all.get(2).getArtist());
        assertEquals(plain.getAbsolutePath(), all.get(2).getPath());

        // A rescan over the same files reports the same count and leaves the stored list equal, so
        // rows are neither duplicated nor dropped.
        assertEquals("Scan finished: 3 songs", scan());
        assertEquals(all, lib().getAllMusic());
    }

    // Scans as the drawer's Scan item does and returns what the screen shows at the end
    private String scan() throws Exception {
        MediaScanService.prepareScan();
        ScanMusicActivity activity = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        Host.runServices();
        // Polls every 10 ms until the service reports the scan finished; there is no time limit on
        // the wait.
        while (!MediaScanService.isScanFinished()) {
            Thread.sleep(10);
        }
        // 500 ms of looper time lets the screen post its final count and start the queue update
        // checked next.
        Host.idleFor(500);
        // The scan must end by asking the play service to refresh its queue, so the next started
        // service carries that action.
        assertEquals("opraton_action_update_music_queue",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
        // Running services again carries out that queue update before the count text is read.
        Host.runServices();
        return ((TextView) activity.findViewById(R.id.scan_count)).getText().toString();
    }

    @Test
    public void setsListTheirMusic() {
        // Three songs spread over two folders, two artists, two albums and two genres, so each
        // filter below picks a different subset.
        Music b = music("/s/rock/b.mp3", "b song", "X", "A1", "Rock");
        Music a = music("/s/rock/a.mp3", "A song", "Y", "A1", "Pop");
        Music c = music("/s/jazz/c.mp3", "c song", "X", "A2", "Rock");
        // Plays are recorded b, c, b, so b is the latest and c the one before it; -2 later lists b
        // then c.
        lib().recordPlay(b);
        lib().recordPlay(c);
        lib().recordPlay(b);
        // c gets album id 7 and is saved again; c, in set 1 with b, is the only song with an album
        // id, so the favourites check expects 7.
        c.setAlbumId(7);
        lib().updateMusic(c);
        // Adding to set 1 succeeds once per song; adding c a second time returns false, so a
        // playlist never gains a duplicate.
        assertTrue(lib().addToPlaylist(1, c));
        assertTrue(lib().addToPlaylist(1, b));
        assertFalse(lib().addToPlaylist(1, c));
        MusicSet list = lib().createPlaylist("Mine");
        lib().addToPlaylist(list.getMusicSetId(), a);

        // Traced from the fixture: -1 lists all three by name ignoring case, -4 with X gives b and
        // c (artist X), -5 with A1 gives a and b (album A1), -6 with /s/jazz gives c, and -8 with
        // Rock gives b and c.
        assertEquals("A song,b song,c song", list(-1, ""));
        assertEquals("b song,c song", list(-2, ""));
        assertEquals("c song,A song,b song", list(-3, ""));
        assertEquals("b song,c song", list(-4, "X"));
        assertEquals("A song,b song", list(-5, "A1"));
        assertEquals("c song", list(-6, "/s/jazz"));
        assertEquals("b song,c song", list(-8, "Rock"));
        // Set 1 lists c before b, the reverse of the order they were added.
        assertEquals("c song,b song", list(1, ""));
        assertEquals("A song", list(list.getMusicSetId(), ""));
        // Set -2 counts b and c once each even though b was played twice, and set 1 counts its two
        // songs.
        assertEquals(2, lib().getMusicCount(-2));
        assertEquals(2, lib().getMusicCount(1));
        // favourites show the album of their newest song that has one
        assertEquals(7, lib().getPlaylists(true).get(0).getAlbumId());
        // Groups for -4 come back one per artist, X with two songs and Y with one, and each still
        // carries the group's id -4 and album id 0.
        assertEquals("[MusicSet [id=-4, name=X, musicCount=2, albumId=0, sort=0], "
                + "MusicSet [id=-4, name=Y, musicCount=1, albumId=0, sort=0]]", lib().getGroups(-4).toString());
    }

    @Test
    public void playlistsAreCreatedRenamedSortedAndDeletedOnTheirScreen() throws Exception {
        // The song is backed by a real file so the player can be started on it further down.
        Music song = music(Host.mp3("Music", "s.mp3", "Song", "Ann", "First").getAbsolutePath(), "Song", "Ann", "First", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the drawer and choosing its playlist entry loads the playlists page into
        // main_page_layout, where the rows are looked up.
        main.findViewById(R.id.main_menu).performClick();
        main.findViewById(R.id.slidingmenu_playlist).performClick();
        Host.idle();
        View page = main.findViewById(R.id.main_page_layout);
        ListView rows = (ListView) page.findViewById(R.id.myplaylist_listview);

        // A name of only spaces is refused with a toast; a repeated name is refused too, and its
        // dialog is still there, so the test cancels it before creating the next one.
        assertEquals("Please enter a name", newPlaylist(page, "  "));
        assertEquals("", newPlaylist(page, "Road"));
        assertEquals("A playlist with this name already exists", newPlaylist(page, "Road"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        assertEquals("", newPlaylist(page, "Home"));
        assertEquals("", newPlaylist(page, "Work"));
        // New playlists are listed in creation order.
        assertEquals("[Road, Home, Work]", playlistNames());
        assertEquals(3, rows.getAdapter().getCount());

        // Rename opens a dialog already filled with the row's current name.
        menu(rows, 0, R.id.playlist_opration_rename);
        TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.new_playlist_edittext);
        assertEquals("Road", name.getText().toString());
        name.setText("Car");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        Host.idle();
        assertEquals("[Car, Home, Work]", playlistNames());

        // A drop moves the dragged row to where it is dropped
        drag(rows, 0, 2);
        // Dropping row 0 on row 2 moves Car from first to last and shifts the others up; the third
        // playlist's stored sort becomes 3, one more than its index.
        assertEquals("[Home, Work, Car]", playlistNames());
        assertEquals("Home", ((TextView) rows.getChildAt(0).findViewById(R.id.music_item_title)).getText().toString());
        assertEquals(3, lib().getPlaylists(false).get(2).getSort());

        // Deleting the playing playlist clears the player and turns its set into all music
        MusicSet car = lib().getPlaylists(false).get(2);
        // The song is put in the playlist before playing from that set, so the player's current
        // set is the one about to be deleted.
        lib().addToPlaylist(car.getMusicSetId(), song);
        ((MyApplication) main.getApplication()).musicManager.getPlayer().play(car, song);
        // Row 2 is Car after the drag.
        menu(rows, 2, R.id.playlist_opration_delete);
        Host.runServices();
        assertEquals("[Home, Work]", playlistNames());
        // The header counts the two playlists left, and its text begins with a space.
        assertEquals(" My playlists (2)", ((TextView) page.findViewById(R.id.myplaylist_myplaylist)).getText().toString());
        assertEquals(-1, ((MyApplication) main.getApplication()).musicManager.getPlayer().getCurrentSet().getMusicSetId());
    }

    // Types a name into a new playlist dialog and returns the toast it shows ("" for none)
    private String newPlaylist(View page, String name) {
        // Toasts are reset first so an earlier toast is not read back as this dialog's result.
        ShadowToast.reset();
        // Clicking myplaylist_foodview opens the dialog read back below.
        page.findViewById(R.id.myplaylist_foodview).performClick();
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.new_playlist_edittext)).setText(name);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        Host.idle();
        String toast = ShadowToast.getTextOfLatestToast();
        return toast == null ? "" : toast;
    }

    /**
     * Builds the row fresh from the adapter, so the row need not be laid out; its menu button
     * opens a dialog whose item is then clicked.
     */
    private void menu(ListView rows, int row, int item) {
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.music_item_menu).performClick();
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        Host.idle();
    }

    // A finger down on one row, moved in small steps onto another and lifted there
    private void drag(ListView rows, int from, int to) {
        // Screen positions of both rows; the touch stays 10 px in from the left and 5 px below
        // each row's top.
        int[] a = new int[2];
        int[] b = new int[2];
        rows.getChildAt(from).getLocationOnScreen(a);
        rows.getChildAt(to).getLocationOnScreen(b);
        View screen = rows.getRootView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, a[0] + 10, a[1] + 5, 0));
        // Moves in 5 px steps including the end point; rows 80 px apart give 17 move events.
        for (int y = a[1] + 5; y <= b[1] + 5; y += 5) {
            screen.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, a[0] + 10, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, a[0] + 10, b[1] + 5, 0));
        // The list draws the drop frame by frame, posting each next frame at once: time passes between them
        for (int frame = 0; frame < 100; frame++) {
            // The 100 frames, each with 10 ms of clock time passing first, give the drop animation
            // about one second.
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Host.idle();
    }

    private String playlistNames() {
        List<String> names = new ArrayList<String>();
        for (MusicSet set : lib().getPlaylists(false)) {
            names.add(set.getName());
        }
        return names.toString();
    }

    private Music music(String path, String name, String artist, String album, String genre) {
        Music music = new Music();
        music.setPath(path);
        music.setName(name);
        music.setArtist(artist);
        music.setAlbum(album);
        music.setGenre(genre);
        // Songs are saved before they are returned, so the caller can use the same instance for
        // recordPlay, updateMusic and playlist calls.
        lib().saveMusic(music);
        return music;
    }

    private static MusicLibrary lib() {
        return MusicLibrary.getInstance();
    }

    private String list(int id, String name) {
        // Builds a set from only an id and a filter name, with 0 as the third argument, and joins
        // the names the library returns for it.
        return names(lib().getMusicList(new MusicSet(id, name, 0)));
    }

    private static String names(List<Music> list) {
        StringBuilder sb = new StringBuilder();
        for (Music music : list) {
            // A comma goes before every name but the first, so an empty list gives "".
            sb.append(sb.length() == 0 ? "" : ",").append(music.getName());
        }
        return sb.toString();
    }
}
