/*
 * Drives the main screen and the screens around it the way a user would, under Robolectric:
 * start-up through the welcome screen, the drawer pages, opening a group, adding songs to a
 * playlist, search, settings and launcher shortcuts. Songs are written as real files through Host
 * and saved to the MusicLibrary singleton before the activity is built, so the first load sees
 * them. Static helpers start activities, click views and tap list rows, each followed by Host.idle
 * or Host.runServices so posted work and started services end before anything is asserted. Row
 * text is read from fresh adapter views, not from views already laid out.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.activity.WidgetSelectActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.model.player.Player;
import com.prisario.music.util.LrcSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import mp3.music.musicproplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Music song(String name, String artist) throws Exception {
        // The file also gets tags, but the library row is filled by hand with the same name and
        // artist and no album.
        File file = Host.mp3("Music", name + ".mp3", name, artist, "Album");
        Music music = new Music();
        music.setName(name);
        music.setArtist(artist);
        music.setPath(file.getPath());
        MusicLibrary.getInstance().saveMusic(music);
        return music;
    }

    private static Player player() {
        // The player is reached through the application rather than through an activity, so a test
        // can check it after any screen acted on it.
        return ((MyApplication) RuntimeEnvironment.getApplication()).musicManager.getPlayer();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity from create to visible; idling afterwards runs whatever was
        // posted while it started.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A fresh row from the adapter works for any position, whether it is on screen or not.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(Activity activity, int listId, int position) throws Exception {
        ((ListView) activity.findViewById(listId)).performItemClick(row(activity, listId, position), position, position);
        // performItemClick was given the row and its position as both position and id; services
        // are run afterwards so any playback the tap starts is finished.
        Host.runServices();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each title is followed by ';', so rows Ann and Bob give "Ann;Bob;" and a row with an empty
     * title gives a bare ";".
     */
    private static String titles(Activity activity, int listId) {
        StringBuilder titles = new StringBuilder();
        int count = ((ListView) activity.findViewById(listId)).getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            titles.append(text(row(activity, listId, i), R.id.music_item_title)).append(';');
        }
        return titles.toString();
    }

    @Test
    public void startLandsOnSavedPage() throws Exception {
        song("One", "Ann");
        // With page 2 saved, the welcome screen finishes, and the activity it starts opens the
        // main screen on Artist.
        new LrcSettings(app).setSelectedPage(2);
        Activity welcome = start(WelcomeActivity.class, null);
        assertTrue(welcome.isFinishing());
        MainActivity main = start(MainActivity.class, shadowOf(welcome).getNextStartedActivity());
        assertEquals("Artist", text(main, R.id.main_title));
        assertEquals("Ann;", titles(main, R.id.music_set_list));
        assertNotNull(main.findViewById(R.id.main_layout).getBackground());
    }

    @Test
    public void eachDrawerEntryShowsItsPageAndTitle() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Drawer entries and titles pair by index, and the saved page must equal that index, from
        // 0 for All music to 5 for Playlists.
        int[] items = { R.id.slidingmenu_all_music, R.id.slidingmenu_album, R.id.slidingmenu_artist,
                R.id.slidingmenu_genre, R.id.slidingmenu_folder, R.id.slidingmenu_playlist };
        String[] titles = { "All music", "Album", "Artist", "Genre", "Folder", "Playlists" };
        for (int i = 0; i < items.length; i++) {
            click(main, R.id.main_menu);
            click(main, items[i]);
            assertEquals(View.GONE, main.findViewById(R.id.main_menu_layout).getVisibility());
            assertEquals(titles[i], text(main, R.id.main_title));
            assertEquals(i, new LrcSettings(app).getSelectedPage());
            // The first five pages show a set list that repeats the title in music_set_name; the
            // sixth is the playlists page with its own list.
            if (i < 5) {
                assertEquals(titles[i], text(main, R.id.music_set_name));
            } else {
                assertNotNull(main.findViewById(R.id.myplaylist_listview));
            }
        }
        // The shown page reloads on refresh.
        click(main, R.id.slidingmenu_all_music);
        // Late is the only song in this test, so after the refresh the list shows just it.
        song("Late", "Ann");
        main.refreshPage();
        assertEquals("Late;", titles(main, R.id.music_set_list));
    }

    @Test
    public void groupOpensItsSongs() throws Exception {
        song("One", "Ann");
        song("Two", "Ann");
        song("Three", "Bob");
        song("Four", "");
        new LrcSettings(app).setSelectedPage(2);
        MainActivity main = start(MainActivity.class, null);
        // The group for Four's empty artist sorts first with an empty title; row 1 is Ann with a
        // count of 2.
        assertEquals("2", text(row(main, R.id.music_set_list, 1), R.id.music_item_extra));
        assertEquals(";Ann;Bob;", titles(main, R.id.music_set_list));
        // Tapping a group swaps its songs into the same list; tapping a song there then plays it
        // with the group as the current set.
        tap(main, R.id.music_set_list, 1);
        assertEquals("Ann", text(main, R.id.music_set_name));
        assertEquals("One;Two;", titles(main, R.id.music_set_list));
        tap(main, R.id.music_set_list, 1);
        assertEquals("Two", player().getCurrentMusic().getName());
        assertEquals("Ann", player().getCurrentSet().getName());
        // Back leaves the group and shows the artist list again.
        main.onBackPressed();
        Host.idle();
        assertEquals(";Ann;Bob;", titles(main, R.id.music_set_list));
        // a group with an empty name opens its songs too
        tap(main, R.id.music_set_list, 0);
        assertEquals("Four;", titles(main, R.id.music_set_list));
    }

    @Test
    public void addSongsSavesOnlyTheTicked() throws Exception {
        Music a = song("A", "X");
        song("B", "X");
        song("C", "X");
        MusicSet mix = MusicLibrary.getInstance().createPlaylist("Mix");
        MusicLibrary.getInstance().addToPlaylist(mix.getMusicSetId(), a);
        new LrcSettings(app).setSelectedPage(5);
        MainActivity main = start(MainActivity.class, null);
        // Opening Mix and then its add button switches the title bar to its second child, with the
        // playlist name in the title.
        tap(main, R.id.myplaylist_listview, 0);
        click(main, R.id.music_set_add);
        assertEquals(1, main.titleSwitcher.getDisplayedChild());
        assertEquals("Add Mix", text(main, R.id.main_info_title));
        // A song already in the playlist is shown ticked and cannot be unticked.
        CheckBox inSet = row(main, R.id.music_list, 0).findViewById(R.id.music_add_checkbox);
        assertTrue(inSet.isChecked());
        assertFalse(inSet.isEnabled());
        // The header checkbox ticks every row, and a second click clears them again; then C alone
        // is ticked by hand.
        click(main, R.id.main_info_checkbox);
        assertTrue(((CheckBox) row(main, R.id.music_list, 1).findViewById(R.id.music_add_checkbox)).isChecked());
        click(main, R.id.main_info_checkbox);
        row(main, R.id.music_list, 2).findViewById(R.id.music_add_checkbox).performClick();
        click(main, R.id.main_info_save);
        // Saving shows a dialog that must close; the wait allows 100 rounds of 20 ms, about two
        // seconds.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.main_info_back);
        assertEquals(0, main.titleSwitcher.getDisplayedChild());
        assertFalse(main.addMusicMode);
        // Mix ends with A, already in it, and the newly ticked C; B was ticked by select-all and
        // cleared again.
        assertEquals("A;C;", titles(main, R.id.music_set_list));
    }

    @Test
    public void searchFiltersByNameAndArtistAndATapPlays() throws Exception {
        song("Alpha", "Beta Band");
        song("Betty", "Cee");
        song("Gamma", "Dee");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.main_search);
        TextView edit = main.findViewById(R.id.main_search_edittext);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Search ignores surrounding spaces and case: bET matches Alpha through its artist Beta
        // Band and Betty through its name, while Gamma matches neither.
        edit.setText("  bET ");
        Host.idle();
        assertEquals("Alpha;Betty;", titles(main, R.id.main_search_list));
        tap(main, R.id.main_search_list, 1);
        assertEquals("Betty", player().getCurrentMusic().getName());
        // A song played from search results runs with set id -1.
        assertEquals(-1, player().getCurrentSet().getMusicSetId());
        // deleting a result from its row menu keeps the other results of the keyword
        ListView list = main.findViewById(R.id.main_search_list);
        // The row menu opens a popup window, found through the application's shadow; delete then
        // asks for confirmation in a dialog.
        list.getChildAt(1).findViewById(R.id.music_item_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_music_delete).performClick();
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        Host.idle();
        assertEquals("Alpha;", titles(main, R.id.main_search_list));
        // Back, sent before the input method sees it, closes the search; its result list leaves
        // the view tree and the main list shows the two remaining songs.
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertEquals(View.GONE, edit.getVisibility());
        assertNull(main.findViewById(R.id.main_search_list));
        assertEquals("Alpha;Gamma;", titles(main, R.id.music_set_list));
    }

    @Test
    public void settingsSwitchesAreBoundToLrcSettings() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.main_menu);
        click(main, R.id.slidingmenu_setting);
        SettingActivity setting = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        // Lyrics are on by default; each switch click changes the value stored in LrcSettings.
        assertTrue(((CompoundButton) setting.findViewById(R.id.setting_show_lrc)).isChecked());
        click(setting, R.id.setting_show_lrc);
        click(setting, R.id.setting_desk_lrc);
        assertFalse(new LrcSettings(app).isShowLrc());
        assertTrue(new LrcSettings(app).isDeskLrcEnabled());
    }

    /** Picks a shortcut in the picker, checks its broadcast, then starts the app from it. */
    private void shortcut(int type, int listId, int position, String name) throws Exception {
        // type picks the song or playlist tab; a listId of 0 means position is a view id to click
        // rather than a list row.
        WidgetSelectActivity picker = start(WidgetSelectActivity.class, null);
        click(picker, type);
        if (listId == 0) {
            click(picker, position);
        } else {
            tap(picker, listId, position);
        }
        assertTrue(picker.isFinishing());
        // The newest broadcast must be the launcher's install-shortcut request; the intent it
        // carries is what a launcher would start, so it is handed to the welcome screen.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent request = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", request.getAction());
        assertEquals(name, request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        start(WelcomeActivity.class, request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        Host.runServices();
    }

    @Test
    public void shortcutsPlayFromWelcome() throws Exception {
        Music aye = song("Aye", "X");
        song("Bee", "X");
        // Row 1 of the song picker is Bee; its shortcut plays Bee with set id -1.
        shortcut(R.id.widget_type_song, R.id.main_search_list, 1, "Bee");
        assertEquals("Bee", player().getCurrentMusic().getName());
        assertEquals(-1, player().getCurrentSet().getMusicSetId());

        // Aye is put in set 1 so the Favourites shortcut has a song; launching it plays Aye with
        // set 1 as the current set.
        MusicLibrary.getInstance().addToPlaylist(1, aye);
        shortcut(R.id.widget_type_playlist, 0, R.id.myplaylist_fravourite, "Favourites");
        assertEquals("Aye", player().getCurrentMusic().getName());
        assertEquals(1, player().getCurrentSet().getMusicSetId());
    }
}
