/*
 * Keeps the music library in SQLite in four tables: songs keyed by unique path, playlists with a
 * sort order, link rows tying songs to playlists, and one row per recently played song. One
 * process-wide helper is made by init and reached through getInstance, and each method opens the
 * database on demand. Reads go through query, which turns a set id into SQL, and getMusicList
 * reads the rows by column position, so the music table's column order and getMusicList must stay
 * in step. Deleting a song or a playlist removes its link rows before the row itself.
 */
package com.prisario.music.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mp3.music.musicproplayer.R;

/**
 * The music library in SQLite: scanned tracks, playlists (1 is favourites, made with the
 * database) and the recently played order. Set ids: -1 all, -2 recently played, -3 recently
 * added, -4/-5/-6/-8 one artist/album/folder/genre named by the set, ids above 0 playlists.
 */
public final class MusicLibrary extends SQLiteOpenHelper {
    /**
     * Stays null until init runs, and getInstance hands back whatever is here.
     */
    private static MusicLibrary instance;
    private final Context context;

    public static MusicLibrary getInstance() {
        return instance;
    }

    private MusicLibrary(Context context) {
        // The database file name and schema version; onCreate runs only when the file doesn't
        // exist yet.
        super(context, "music.db", null, 1);
        this.context = context;
    }

    /**
     * Opens the app's library; MyApplication.onCreate runs it before any screen asks for it.
     */
    public static void init(Context ctx) {
        // A second init closes the previous helper's database before a new helper replaces it.
        if (instance != null) {
            instance.close();
        }
        // The application context is kept, so the helper doesn't hold on to an activity.
        instance = new MusicLibrary(ctx.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "track" holds the album id of the song's cover
        db.execSQL("CREATE TABLE music (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE, "
                + "folder TEXT, name TEXT, artist TEXT, album TEXT, genre TEXT, track INTEGER, "
                + "duration INTEGER, size INTEGER, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sort INTEGER)");
        // The AUTOINCREMENT _id records the order songs were added to a playlist; query and
        // getPlaylists sort by it.
        db.execSQL("CREATE TABLE playlist_music (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "playlist_id INTEGER, music_id INTEGER)");
        // Replacing a row gives it a new, higher _id, so _id orders the plays
        db.execSQL("CREATE TABLE recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, music_id INTEGER UNIQUE)");
        // Favourites is made with fixed id 1 and sort 0, so the first playlist createPlaylist
        // makes gets sort 1, and getPlaylists(false) hides it through _id > 1.
        db.execSQL("INSERT INTO playlist (_id, name, sort) VALUES (1, ?, 0)",
                new Object[] { context.getString(R.string.favorite) });
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Music> getAllMusic() {
        return getMusicList(new MusicSet(-1));
    }

    public ArrayList<Music> getMusicList(MusicSet set) {
        ArrayList<Music> list = new ArrayList<Music>();
        // The set's name is used only by the artist, album, folder and genre sets.
        Cursor cursor = query(set.getMusicSetId(), set.getName());
        while (cursor.moveToNext()) {
            // Indexes follow the music table's CREATE order: 0 _id, 1 path, 2 folder (not read), 3
            // name and so on to 11 date_modified; column 7 "track" carries the album id.
            Music music = new Music(cursor.getInt(0));
            music.setPath(cursor.getString(1));
            music.setName(cursor.getString(3));
            music.setArtist(cursor.getString(4));
            music.setAlbum(cursor.getString(5));
            music.setGenre(cursor.getString(6));
            music.setAlbumId(cursor.getInt(7));
            music.setDuration(cursor.getInt(8));
            music.setSize(cursor.getLong(9));
            music.setDateAdded(cursor.getLong(10));
            music.setDateModified(cursor.getLong(11));
            list.add(music);
        }
        cursor.close();
        return list;
    }

    public int getMusicCount(int setId) {
        Cursor cursor = query(setId, "");
        // Counts by running the same query the list uses; for a group set this query looks for the
        // empty name.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // The music rows of a set, with the music table's columns in their order
    private Cursor query(int setId, String name) {
        SQLiteDatabase db = getReadableDatabase();
        switch (setId) {
            case -1:
                return db.rawQuery("SELECT * FROM music ORDER BY name COLLATE NOCASE", null);
            case -2:
                // Newest play first, since a replayed song's recent row gets a higher _id.
                return db.rawQuery("SELECT m.* FROM music m JOIN recent r ON r.music_id = m._id "
                        + "ORDER BY r._id DESC", null);
            case -3:
                // Songs added at the same millisecond are ordered newest row first by _id.
                return db.rawQuery("SELECT * FROM music ORDER BY date_added DESC, _id DESC", null);
            case -4:
            case -5:
            case -6:
            case -8:
                // Only the column name, one of four fixed names from groupColumn, is joined into
                // the SQL; the group's name is bound as a parameter.
                return db.rawQuery("SELECT * FROM music WHERE " + groupColumn(setId)
                        + " = ? ORDER BY name COLLATE NOCASE", new String[] { name });
            default:
                // Any other id, including each playlist id above 0, is read as a playlist, in the
                // order its songs were added.
                return db.rawQuery("SELECT m.* FROM music m JOIN playlist_music p ON p.music_id = m._id "
                        + "WHERE p.playlist_id = ? ORDER BY p._id", new String[] { String.valueOf(setId) });
        }
    }

    private static String groupColumn(int groupId) {
        switch (groupId) {
            case -4:
                return "artist";
            case -5:
                return "album";
            case -6:
                return "folder";
            // -8 and any id not listed above map to genre.
            default:
                return "genre";
        }
    }

    /**
     * The groups of one kind (-4 artist, -5 album, -6 folder, -8 genre) by name, with their counts.
     */
    public ArrayList<MusicSet> getGroups(int groupId) {
        String column = groupColumn(groupId);
        ArrayList<MusicSet> groups = new ArrayList<MusicSet>();
        // One row per distinct value with its count; three songs by "A" and one by "B" give ("A",
        // 3) then ("B", 1).
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + column + ", COUNT(*) FROM music GROUP BY "
                + column + " ORDER BY " + column + " COLLATE NOCASE", null);
        while (cursor.moveToNext()) {
            groups.add(new MusicSet(groupId, cursor.getString(0), cursor.getInt(1)));
        }
        cursor.close();
        return groups;
    }

    /**
     * withFavourite picks the lower bound of _id: "0" keeps favourites (id 1), "1" drops it.
     */
    public ArrayList<MusicSet> getPlaylists(boolean withFavourite) {
        ArrayList<MusicSet> sets = new ArrayList<MusicSet>();
        // A set's cover is the album of its most recently added song that has one
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, name, sort, "
                + "(SELECT COUNT(*) FROM playlist_music WHERE playlist_id = playlist._id), "
                + "(SELECT m.track FROM playlist_music p JOIN music m ON m._id = p.music_id "
                + "WHERE p.playlist_id = playlist._id AND m.track > 0 ORDER BY p._id DESC LIMIT 1) FROM playlist "
                + "WHERE _id > ? ORDER BY sort, _id", new String[] { withFavourite ? "0" : "1" });
        while (cursor.moveToNext()) {
            // Column 3 is the song count, 2 the sort and 4 the album id used as the cover.
            MusicSet set = new MusicSet(cursor.getInt(0), cursor.getString(1), cursor.getInt(3));
            set.setSort(cursor.getInt(2));
            set.setAlbumId(cursor.getInt(4));
            sets.add(set);
        }
        cursor.close();
        return sets;
    }

    /**
     * Stores the sort of each set, as the playlist screen numbered them after a drag.
     */
    public void savePlaylists(List sets) {
        SQLiteDatabase db = getWritableDatabase();
        // All sort updates run in one transaction, so a reorder is stored as a whole;
        // endTransaction commits because setTransactionSuccessful ran first.
        db.beginTransaction();
        for (Object o : sets) {
            MusicSet set = (MusicSet) o;
            db.execSQL("UPDATE playlist SET sort = ? WHERE _id = ?",
                    new Object[] { set.getSort(), set.getMusicSetId() });
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Adds an empty playlist after the others.
     */
    public MusicSet createPlaylist(String name) {
        SQLiteDatabase db = getWritableDatabase();
        // IFNULL gives 1 on an empty table; with sorts 0, 1 and 4 the new playlist gets 5, putting
        // it last.
        Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(sort), 0) + 1 FROM playlist", null);
        cursor.moveToFirst();
        int sort = cursor.getInt(0);
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("sort", sort);
        // The new playlist's id is the row id insert returns, and it starts with 0 songs.
        MusicSet set = new MusicSet((int) db.insert("playlist", null, values), name, 0);
        set.setSort(sort);
        return set;
    }

    public void updatePlaylist(MusicSet set) {
        getWritableDatabase().execSQL("UPDATE playlist SET name = ? WHERE _id = ?",
                new Object[] { set.getName(), set.getMusicSetId() });
    }

    public void deletePlaylist(MusicSet set) {
        SQLiteDatabase db = getWritableDatabase();
        Object[] id = { set.getMusicSetId() };
        // Link rows go before the playlist row, so none point to a missing playlist.
        db.execSQL("DELETE FROM playlist_music WHERE playlist_id = ?", id);
        db.execSQL("DELETE FROM playlist WHERE _id = ?", id);
    }

    /**
     * Turns the given set, in place, into the all-music set.
     */
    public void resetPlayingSet(MusicSet set) {
        // The all-music count comes from running the full query through getMusicCount.
        set.copyFrom(new MusicSet(-1, context.getString(R.string.local_music), getMusicCount(-1)));
    }

    /**
     * Adds the music, or updates the row with its path; either way the music gets the row's id.
     */
    public void saveMusic(Music music) {
        SQLiteDatabase db = getWritableDatabase();
        // Path is the unique key, so this lookup decides between updating and inserting.
        Cursor cursor = db.rawQuery("SELECT _id FROM music WHERE path = ?", new String[] { music.getPath() });
        if (cursor.moveToFirst()) {
            music.setMusicId(cursor.getInt(0));
            // An existing row keeps its date_added, since toValues doesn't carry that column.
            updateMusic(music);
        } else {
            long now = System.currentTimeMillis();
            ContentValues values = toValues(music);
            // The same time goes to the row and the object, so the -3 set orders this song as the
            // object says.
            values.put("date_added", now);
            music.setDateAdded(now);
            music.setMusicId((int) db.insert("music", null, values));
        }
        cursor.close();
    }

    public void updateMusic(Music music) {
        getWritableDatabase().update("music", toValues(music), "_id = ?",
                new String[] { String.valueOf(music.getMusicId()) });
    }

    public void deleteMusic(Music music) {
        SQLiteDatabase db = getWritableDatabase();
        Object[] id = { music.getMusicId() };
        // Playlist links and the recent row are removed before the song, so neither set keeps a
        // dangling id.
        db.execSQL("DELETE FROM playlist_music WHERE music_id = ?", id);
        db.execSQL("DELETE FROM recent WHERE music_id = ?", id);
        db.execSQL("DELETE FROM music WHERE _id = ?", id);
    }

    private static ContentValues toValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("path", music.getPath());
        // The folder is the path's parent, used by the -6 sets: "/sdcard/Music/a.mp3" gives
        // "/sdcard/Music".
        values.put("folder", new File(music.getPath()).getParent());
        values.put("name", music.getName());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("genre", music.getGenre());
        values.put("track", music.getAlbumId());
        values.put("duration", music.getDuration());
        values.put("size", music.getSize());
        values.put("date_modified", music.getDateModified());
        return values;
    }

    /**
     * Appends the music to the playlist; false when it is there already.
     */
    public boolean addToPlaylist(int setId, Music music) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = { String.valueOf(setId), String.valueOf(music.getMusicId()) };
        // The link table has no unique pair, so this lookup is what keeps a song from being listed
        // twice in one playlist.
        Cursor cursor = db.rawQuery("SELECT _id FROM playlist_music WHERE playlist_id = ? AND music_id = ?", args);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists) {
            return false;
        }
        db.execSQL("INSERT INTO playlist_music (playlist_id, music_id) VALUES (?, ?)", args);
        return true;
    }

    /**
     * Moves the music to the top of the recently played set.
     */
    public void recordPlay(Music music) {
        // music_id is unique, so a replayed song's old row is replaced and the set holds each song
        // once.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO recent (music_id) VALUES (?)",
                new Object[] { music.getMusicId() });
    }
}
