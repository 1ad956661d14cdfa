/*
 * Boots the app in Robolectric along one of two paths, then records what ends up on screen. By
 * default it launches WelcomeActivity with a launcher intent and builds MainActivity from the
 * intent Welcome started. With the shortcut property it opens WidgetSelectActivity for a
 * create-shortcut intent instead. Before either path, any files in the optional music directory
 * are copied into external storage. Afterwards the visible texts go to standard output and a PNG
 * of the window goes under target.
 */
package com.prisario.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.activity.WidgetSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app the way a launcher does, with Robolectric as the Android host, prints the texts
 * on screen and saves a picture of it. Run by `mvn -B test -Dtest=Start [-Dmusic.dir=DIR]
 * [-Dshortcut=true]`; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.mediaStore();
        String musicDir = System.getProperty("music.dir");
        if (musicDir != null && !musicDir.isEmpty()) {
            File[] files = new File(musicDir).listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so the
            // loop then runs zero times.
            for (File file : files == null ? new File[0] : files) {
                File copy = new File(Environment.getExternalStorageDirectory(), file.getName());
                // Subdirectories are skipped; only plain files are copied, and their contents are
                // not walked.
                if (file.isFile()) {
                    // Files.copy with no options throws if a file of that name already exists in
                    // external storage.
                    Files.copy(file.toPath(), copy.toPath());
                    Host.decodable(copy);
                }
            }
        }
        Activity shown;
        String picture;
        // Boolean.getBoolean is true only when the property equals "true", ignoring case, so
        // leaving it unset takes the launcher path.
        if (Boolean.getBoolean("shortcut")) {
            shown = Robolectric.buildActivity(WidgetSelectActivity.class,
                    new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
            picture = "target/screen-shortcut.png";
        } else {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
            Host.runServices();
            // MainActivity is built from the intent WelcomeActivity recorded as started, so it
            // gets whatever extras Welcome put on it.
            shown = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(welcome).getNextStartedActivity()).setup().get();
            picture = "target/screen-main.png";
        }
        Host.runServices();
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either width
        // or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target is created there when missing.
        new File(picture).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + picture);
    }

    /**
     * Walks the view tree depth first in child order, printing each non-empty TextView text. An
     * invisible or gone view hides its whole subtree, because the check returns before any
     * children are visited.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
