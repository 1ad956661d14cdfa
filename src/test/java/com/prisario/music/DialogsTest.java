/*
 * Robolectric tests for the app's dialogs, lyrics, cover images and equalizer, run against the
 * media provider and a scan of files copied into emulated external storage. Each test sets up the
 * media store and a fresh BaseActivity host. It then drives dialogs through show and click, which
 * idle the main looper so posted work finishes before asserting. Songs reach the library only
 * through scan, which starts MediaScanService through Host and waits on its done flag, so tests
 * that need a Music copy a tagged MP3 first. Image tests switch to native graphics so pixels can
 * be read back.
 */
package com.prisario.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.drawer.LrcFragment;
import com.prisario.music.dialog.*;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.model.equalizer.EqualizerManager;
import com.prisario.music.model.image.BitmapLoader;
import com.prisario.music.model.image.ImageManager;
import com.prisario.music.model.image.ImageRequest;
import com.prisario.music.model.lrc.LrcLoader;
import com.prisario.music.model.lrc.LrcView;
import com.prisario.music.service.MediaScanService;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import mp3.music.musicproplayer.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // The media provider is registered before the activity is built, as Host requires it
        // before the app starts.
        Host.mediaStore();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** Scans external storage as the app does and returns the songs of the library. */
    private static java.util.ArrayList<Music> scan() throws Exception {
        // Clears the count and done flag left by an earlier scan in the same JVM; without it the
        // wait below could end at once.
        MediaScanService.prepareScan();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), MediaScanService.class));
        // Robolectric does not run started services on its own; this calls onStartCommand, which
        // only starts the scan thread.
        Host.runServices();
        // The walk runs on its own thread, so the test polls the volatile flag every 10 ms; a scan
        // that never finishes hangs the test.
        while (!MediaScanService.isScanFinished()) {
            Thread.sleep(10);
        }
        return MusicLibrary.getInstance().getAllMusic();
    }

    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), null);
        // Lets the fragment transaction and dialog layout run so getDialog and getView are ready.
        Host.idle();
        // every dialog takes the screen's width
        assertEquals(activity.getWindow().getDecorView().getWidth(), dialog.getDialog().getWindow().getDecorView().getWidth());
        return dialog.getView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs work the click posted to the main looper before the caller asserts.
        Host.idle();
    }

    private static void write(File file, String text) throws Exception {
        // Creates the folder, since lyrics go into directories that no copied song made.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void lrcLinesAreSortedByTimeAndFollowSeek() throws Exception {
        Music music = new Music();
        music.setPath(new File(Environment.getExternalStorageDirectory(), "a/song.mp3").getPath());
        // The title tag and the untagged line give no lyric lines. The line with two times gives
        // two entries, at 1000 and 5500 ms, and Third sits at 3000.
        write(new File(Environment.getExternalStorageDirectory(), "a/song.lrc"),
                "[ti:Song]\n[00:03.00]Third\n[00:01.00][00:05.50]First\nno tag\n");
        LrcView view = new LrcView(activity);
        LrcLoader.load(music, view);
        assertTrue(view.hasLrc());
        // Just before the first time there is no current line.
        view.seekTo(999);
        assertEquals("", view.getCurrentLine());
        view.seekTo(1000);
        assertEquals("First", view.getCurrentLine());
        view.seekTo(4000);
        // At 4000 ms the view text holds all three lines in time order.
        assertEquals("First\nThird\nFirst", view.getText().toString());
        view.seekTo(5500);
        assertEquals("First", view.getCurrentLine());
        assertEquals("Third\nFirst\n", view.getText().toString());
        // Loading for a path with no lyrics file beside it clears what the view had.
        music.setPath("/none/x.mp3");
        LrcLoader.load(music, view);
        assertFalse(view.hasLrc());
    }

    @Test
    public void lrcSearchCopiesTheMatchAndTheOpenerReloads() throws Exception {
        Host.mp3("music", "song.mp3", "Hello", "Artist", "Album");
        // Only one song is on the storage, so index 0 is it.
        Music music = scan().get(0);
        write(new File(Environment.getExternalStorageDirectory(), "lyrics/other.lrc"), "[00:00.00]Other\n");
        write(new File(Environment.getExternalStorageDirectory(), "lyrics/Hello World.lrc"), "[00:00.00]Hi\n");
        ((MyApplication) activity.getApplication()).musicManager.getPlayer().play(new MusicSet(-1), music);
        LrcFragment lrcFragment = new LrcFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lrcFragment).commit();
        Host.idle();
        LrcView lrcView = (LrcView) lrcFragment.getView().findViewById(R.id.music_play_lrc);
        // No song.lrc exists yet, only files under lyrics/, so nothing is loaded at first.
        assertFalse(lrcView.hasLrc());

        LrcSearchDialog dialog = LrcSearchDialog.newInstance(music);
        dialog.setTargetFragment(lrcFragment, 0);
        View root = show(dialog);
        EditText keyword = (EditText) root.findViewById(R.id.lrc_search_keyword);
        // The keyword starts as the song's title tag.
        assertEquals("Hello", keyword.getText().toString());
        // A blank keyword shows the empty toast and leaves the dialog open.
        keyword.setText(" ");
        click(root, R.id.dialog_button_ok);
        assertEquals(activity.getString(R.string.lrc_search_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        // Lower case still picks "Hello World.lrc" over "other.lrc". The match is copied beside
        // the song as song.lrc, the fragment shows it, and the dialog closes.
        keyword.setText("hello");
        click(root, R.id.dialog_button_ok);
        File copy = new File(Environment.getExternalStorageDirectory(), "music/song.lrc");
        assertEquals("[00:00.00]Hi\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertEquals("Hi", lrcView.getCurrentLine());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void addToListDoesNotAddTwice() throws Exception {
        Host.mp3("music", "song.mp3", "Hello", "Artist", "Album");
        Music music = scan().get(0);
        // The same dialog is shown twice and its first row tapped each time.
        for (int i = 0; i < 2; i++) {
            View root = show(AddToListDialog.newInstance(music));
            ListView list = (ListView) root.findViewById(R.id.add_to_list_listview);
            list.performItemClick(list.getChildAt(0), 0, 0);
            Host.idle();
        }
        // The second tap adds nothing and shows the exists toast instead.
        assertEquals(1, MusicLibrary.getInstance().getMusicCount(1));
        assertEquals(activity.getString(R.string.add_to_list_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        File file = Host.mp3("music", "song.mp3", "Hello", "Artist", "Album");
        Music music = scan().get(0);
        // Cancel must leave both the file and the library row alone; OK, on a new dialog, removes
        // both.
        click(show(DeleteMusicDialog.newInstance(new MusicSet(-1), music)), R.id.dialog_button_cancel);
        assertTrue(file.exists());
        click(show(DeleteMusicDialog.newInstance(new MusicSet(-1), music)), R.id.dialog_button_ok);
        assertFalse(file.exists());
        assertTrue(MusicLibrary.getInstance().getAllMusic().isEmpty());
    }

    @Test
    public void tagEditorWritesTagsThatARescanReads() throws Exception {
        Host.mp3("music", "song.mp3", "Hello", "Artist", "Album");
        EditMusicDialog dialog = new EditMusicDialog();
        Bundle args = new Bundle();
        args.putSerializable("music", scan().get(0));
        dialog.setArguments(args);
        View root = show(dialog);
        EditText name = (EditText) root.findViewById(R.id.edit_music_name);
        assertEquals("Hello", name.getText().toString());
        // An empty name is refused with a toast.
        name.setText("");
        click(root, R.id.dialog_button_ok);
        assertEquals(activity.getString(R.string.edit_music_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Bye");
        ((EditText) root.findViewById(R.id.edit_music_artist)).setText("Someone");
        // Saving closes the dialog. The rescan then reads the new title and artist from the file's
        // tags, with the album untouched.
        click(root, R.id.dialog_button_ok);
        assertFalse(dialog.isAdded());
        Music music = scan().get(0);
        assertEquals("Bye", music.getName());
        assertEquals("Someone", music.getArtist());
        assertEquals("Album", music.getAlbum());
    }

    @Test
    public void detailsShowDurationAndSize() {
        Music music = new Music();
        // 61000 ms is 61 s, shown as 1:01; 1572864 bytes is 1.5 × 1048576, shown as 1.50MB.
        music.setDuration(61000);
        music.setSize(1572864);
        View root = show(MusicDetailDialog.newInstance(music));
        assertEquals("1:01", ((TextView) root.findViewById(R.id.tv_music_detail_duration)).getText().toString());
        assertEquals("1.50MB", ((TextView) root.findViewById(R.id.tv_music_detail_size)).getText().toString());
    }

    /** The centre pixel of the picture that the view shows. */
    private static int centre(ImageView view) {
        // The cast requires a BitmapDrawable in the view.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedSongsShowTheirEmbeddedCoverOrThePlaceholder() throws Exception {
        Host.mp3("music", "blue.mp3", "Blue Harbour", "Bob", "Harbour");
        // Only rain.mp3 gets artwork, a solid red 64x64 PNG written into its tag, so its row
        // should turn red while blue.mp3 keeps the placeholder.
        AudioFile rain = AudioFileIO.read(Host.mp3("music", "rain.mp3", "Morning Rain", "Ann", "Rain"));
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Artwork cover = ArtworkFactory.getNew();
        cover.setBinaryData(png.toByteArray());
        cover.setMimeType("image/png");
        rain.getTag().setField(cover);
        rain.commit();
        scan();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.music_set_list);
        // Row 1 is expected to be the rain song, the library's second entry.
        ImageView rainIcon = (ImageView) list.getChildAt(1).findViewById(R.id.music_item_image);
        // Covers load off the main thread; this waits up to 250 × 20 ms, five seconds, idling the
        // looper so the loaded bitmap gets set.
        for (int i = 0; i < 250 && centre(rainIcon) != Color.RED; i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertEquals(Color.RED, centre(rainIcon));
        // a row that hid its icon while a missing cover loaded shows a cached one again
        ImageView reused = new ImageView(main);
        // An album id without a cover hides the view; the next call, with the rain song's album
        // id, must show it again from the cache.
        ImageManager.getInstance().displayImage(reused, 999, 0, true);
        assertEquals(View.GONE, reused.getVisibility());
        ImageManager.getInstance().displayImage(reused, MusicLibrary.getInstance().getAllMusic().get(1).getAlbumId(), 0, true);
        assertEquals(View.VISIBLE, reused.getVisibility());
        // blue.mp3 has no artwork, so its row must show the placeholder's colour.
        Bitmap placeholder = BitmapFactory.decodeResource(main.getResources(), R.drawable.default_album_identify);
        assertEquals(placeholder.getPixel(4, 4),
                centre((ImageView) list.getChildAt(0).findViewById(R.id.music_item_image)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileCoversAreShrunkAndTurnedByTheirExif() throws Exception {
        // a 40x20 photo, red on the left, blue on the right
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The 400 pixels fill the 20x20 right half: stride 20, starting at x 20, y 0.
        int[] blue = new int[400];
        java.util.Arrays.fill(blue, Color.BLUE);
        photo.setPixels(blue, 0, 20, 20, 0, 20, 20);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // JPEG at quality 100 is still lossy, so the checks below compare colour channels
            // against 200 rather than exact colours.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ImageRequest request = new ImageRequest("file");
        request.path = file.getPath();
        request.sample = true;
        // Asked for 10x10, the 40x20 photo comes back 10x5, keeping its 2:1 shape.
        request.width = 10;
        request.height = 10;
        ExifInterface exif = new ExifInterface(file.getPath());
        // EXIF orientation 3 is a 180° turn, putting blue on the left, so pixel (2,2) is blue.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
        exif.saveAttributes();
        Bitmap turned = BitmapLoader.decode(activity, request);
        assertEquals(10, turned.getWidth());
        assertEquals(5, turned.getHeight());
        assertTrue(Color.blue(turned.getPixel(2, 2)) > 200);
        // Orientation 8 turns the image 90° counter-clockwise. The result is 5 wide and 10 high,
        // with blue on top at (2,2) and red at the bottom at (2,7).
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
        exif.saveAttributes();
        turned = BitmapLoader.decode(activity, request);
        assertEquals(5, turned.getWidth());
        assertTrue(Color.blue(turned.getPixel(2, 2)) > 200);
        assertTrue(Color.red(turned.getPixel(2, 7)) > 200);
    }

    @Test
    public void choosingAPresetSetsTheBandLevels() {
        EqualizerManager.getInstance().open(activity);
        // The chooser is an AlertDialog list, and item 2 is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Host.idle();
        // The host (SDK 35) lists no effects, so the manager's own one is read
        Equalizer equalizer = ReflectionHelpers.getField(EqualizerManager.getInstance(), "equalizer");
        // Item 2's five band levels are expected at indexes 10 to 14 of this array.
        int[] dance = activity.getResources().getIntArray(R.array.equalizer_levels);
        for (short band = 0; band < 5; band++) {
            assertEquals(dance[10 + band], equalizer.getBandLevel(band));
        }
        EqualizerManager.getInstance().open(activity);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Reopening must show the chosen preset checked.
        assertEquals(2, again.getListView().getCheckedItemPosition());
    }
}
