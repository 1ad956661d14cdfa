package com.prisario.music.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams in finally blocks; a null stream or a failing close is ignored.
 */
public final class StreamUtil {

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // A failed close is only printed, never rethrown, so a finally block does not
                // replace the exception already in flight.
                e.printStackTrace();
            }
        }
    }

    private StreamUtil() {
    }
}
