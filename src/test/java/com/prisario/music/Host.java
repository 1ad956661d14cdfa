package com.prisario.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.android.providers.media.MediaProvider;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The Android host's part for tests and the start: files in external storage, the media store,
 * the media decoder's track lengths, and running the services that the app asked to start.
 */
public final class Host {

    /** Gives the host the device's media store (stubs/), before the app starts. */
    public static void mediaStore() throws IOException {
        // MediaStore URIs use the authority "media", so the app's queries reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Native graphics sets up its JNI class references at the first file-descriptor decode of
        // the process; made first on the image threads, several at once, it aborts or hangs the
        // JVM. One decode here, on the main thread, does it before the app starts (result null).
        try (FileInputStream none = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(none.getFD());
        }
    }

    /** Copies the test MP3 to external storage under dir/name, tags it when title is given. */
    public static File mp3(String dir, String name, String title, String artist, String album) throws Exception {
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir), name);
        file.getParentFile().mkdirs();
        try (InputStream in = Host.class.getResourceAsStream("/silence.mp3")) {
            // REPLACE_EXISTING lets a test write the same file again.
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // A null title leaves the file untagged, so the scan names the song after the file.
        if (title != null) {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            tag.setField(FieldKey.ALBUM, album);
            audio.commit();
        }
        // Without this, ShadowMediaPlayer has no media info for the path and cannot open it.
        decodable(file);
        return file;
    }

    /** Lets MediaPlayer open the file, with the track length that its header gives. */
    public static void decodable(File file) {
        int length = 1000;
        try {
            // The header gives whole seconds. Example: 3 s gives 3000 ms.
            length = AudioFileIO.read(file).getAudioHeader().getTrackLength() * 1000;
        } catch (Exception e) {
            // not an audio file the tagger reads: a one-second track
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(Math.max(length, 1000), 0));
    }

    /** Runs every service the app started, until none is left, idling the main looper between. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        idle();
        Intent intent;
        // The loop repeats because a service may start others. Each service is built with the
        // intent that started it.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The start uses flags 0 and startId 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Host() {
    }
}
