/*
 * Finds audio files by walking external storage on a background thread. Each file becomes a Music
 * holding its tags, its media-store album id, its length, its size and its modification time, and
 * is saved to the library. Progress lives in two static volatile fields: the scan thread writes
 * them and other threads poll them. prepareScan must run before the service starts, because run
 * sets the done flag but never clears it or the count. A file that fails to read or save is
 * skipped without being counted.
 */
package com.prisario.music.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.prisario.music.model.db.MusicLibrary;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/**
 * Walks external storage on a thread for audio files, reads their tags and stores them in the
 * library; ScanMusicActivity reads the count and the done flag.
 */
public class MediaScanService extends Service implements Runnable {
    /**
     * Matched against the lower-cased end of a file name, so "Track.FLAC" counts as audio.
     */
    private static final String[] EXTENSIONS = { ".mp3", ".m4a", ".ogg", ".flac", ".wav" };
    private static volatile int scanCount;
    private static volatile boolean scanFinished;

    /**
     * This is the only place the counter and flag go back to zero; a second scan started without
     * it would report finished at once.
     */
    public static void prepareScan() {
        scanCount = 0;
        scanFinished = false;
    }

    public static int getScanCount() {
        return scanCount;
    }

    public static boolean isScanFinished() {
        return scanFinished;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The walk and the tag reads run off the main thread, and START_NOT_STICKY means the
        // system does not recreate the service after killing it.
        new Thread(this).start();
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        scan(Environment.getExternalStorageDirectory());
        // Set only after the whole tree is walked, so a poller that sees true also sees the final
        // count.
        scanFinished = true;
        stopSelf();
    }

    private void scan(File dir) {
        // listFiles gives null for a directory it cannot list, which ends that branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (isAudio(file.getName())) {
                try {
                    MusicLibrary.getInstance().saveMusic(read(file));
                    // Counted only after saveMusic returns, so a failed read or save leaves the
                    // count unchanged.
                    scanCount++;
                } catch (Exception e) {
                    // A file the tagger can't read is left out
                }
            }
        }
    }

    private static boolean isAudio(String name) {
        String lower = name.toLowerCase();
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private Music read(File file) throws Exception {
        AudioFile audio = AudioFileIO.read(file);
        Music music = new Music();
        String name = file.getName();
        // isAudio guarantees a dot, so lastIndexOf is never -1; "song.mp3" becomes "song", which a
        // non-empty title tag replaces below.
        music.setName(name.substring(0, name.lastIndexOf('.')));
        music.setPath(file.getAbsolutePath());
        music.setGenre("");
        Tag tag = audio.getTag();
        if (tag != null) {
            String title = tag.getFirst(FieldKey.TITLE);
            if (!title.isEmpty()) {
                music.setName(title);
            }
            music.setArtist(tag.getFirst(FieldKey.ARTIST));
            music.setAlbum(tag.getFirst(FieldKey.ALBUM));
            music.setGenre(tag.getFirst(FieldKey.GENRE));
        }
        // The covers are the media store's: its album id is kept, 0 without one
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media.ALBUM_ID }, MediaStore.Audio.Media.DATA + " = ?",
                new String[] { file.getAbsolutePath() }, null);
        music.setAlbumId(cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0);
        if (cursor != null) {
            cursor.close();
        }
        // The precise length is seconds as a double; 2.5 s becomes 2500 ms, and any fraction of a
        // millisecond is dropped.
        music.setDuration((int) (audio.getAudioHeader().getPreciseTrackLength() * 1000));
        music.setSize(file.length());
        music.setDateModified(file.lastModified());
        return music;
    }
}
