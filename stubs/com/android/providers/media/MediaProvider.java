/*
 * Stand-in for the device's media provider (authority "media"), which the Android host lacks. It
 * does only what the app asks of it: the album id of an audio file (a query on
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI with "_data = ?"), one id per album tag, and an
 * album's cover (albumart/<id>) from the picture embedded in a file of that album. Tags are read
 * with jaudiotagger; an album without a picture has no cover.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    // Album id n is the album name at n - 1
    private final List<String> albums = new ArrayList<String>();
    private final Map<String, String> albumOfPath = new LinkedHashMap<String, String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Audio.Media.ALBUM_ID });
        try {
            // This stub ignores the uri, projection, selection and sort order, and reads only
            // selectionArgs[0] as a file path. The real media provider answers the query as given.
            String album = AudioFileIO.read(new File(selectionArgs[0])).getTagOrCreateDefault().getFirst(FieldKey.ALBUM);
            if (!albums.contains(album)) {
                albums.add(album);
            }
            albumOfPath.put(selectionArgs[0], album);
            cursor.addRow(new Object[] { albums.indexOf(album) + 1 });
        } catch (Exception e) {
            // not an audio file the store knows: no row
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        String album = id > 0 && id <= albums.size() ? albums.get((int) id - 1) : null;
        for (Map.Entry<String, String> entry : albumOfPath.entrySet()) {
            if (entry.getValue().equals(album)) {
                try {
                    Artwork artwork = AudioFileIO.read(new File(entry.getKey())).getTagOrCreateDefault().getFirstArtwork();
                    if (artwork != null) {
                        // a file of its own for each reader, gone once opened
                        File cover = File.createTempFile("albumart", null, getContext().getCacheDir());
                        Files.write(cover.toPath(), artwork.getBinaryData());
                        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(cover, ParcelFileDescriptor.MODE_READ_ONLY);
                        cover.delete();
                        return descriptor;
                    }
                } catch (Exception e) {
                    // unreadable now: try another file of the album
                }
            }
        }
        throw new FileNotFoundException("No album art: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
