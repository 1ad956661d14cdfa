package com.prisario.music.util;

import android.util.Log;

import java.util.Locale;

/**
 * Text for times and sizes, and a stopwatch that logs how long a step took.
 */
public final class FormatUtil {
    /**
     * There is one shared stopwatch, so a second start() overwrites the first.
     */
    private static long startTime;

    /**
     * Countdown text. Example: 125 seconds gives "02:05".
     */
    public static String formatTime(long seconds) {
        // Minutes are not capped at 59. Example: 3600 seconds gives "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Logs the milliseconds since start() under the given tag.
     */
    public static void print(String tag) {
        Log.i("FormatUtil", tag + ": " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Track length as m:ss. Example: 61000 ms gives "1:01".
     */
    public static String formatDuration(int ms) {
        // Leftover milliseconds are dropped. Example: 61999 ms still gives "1:01".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * File size in megabytes. Example: 1572864 bytes gives "1.50MB".
     */
    public static String formatSize(long bytes) {
        // 1048576 is 1024 × 1024. Locale.US keeps a dot as the decimal separator.
        return String.format(Locale.US, "%.2fMB", bytes / 1048576f);
    }

    private FormatUtil() {
    }
}
