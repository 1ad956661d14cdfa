package com.prisario.music.model.lrc;

import com.prisario.music.entity.Music;
import com.prisario.music.util.StreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the lyrics beside a song: "<the song's path without extension>.lrc" in UTF-8.
 */
public final class LrcLoader {
    /**
     * One time tag, "[mm:ss]" or "[mm:ss.xx]"; two fraction digits are hundredths, three are
     * milliseconds.
     */
    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d{1,3}))?\\]");

    /**
     * One lyric line and the time it starts at, in milliseconds.
     */
    static final class Line {
        final int time;
        final String text;

        Line(int time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    /**
     * Hands the song's lyrics to the view sorted by time; without a file the view gets none.
     * Example: "[00:12.00][01:02.50]La" gives the line "La" at 12000 ms and at 62500 ms; a line
     * starting with no time tag, such as "[ti:Name]", is skipped.
     */
    public static void load(Music music, LrcView view) {
        File file = lrcFile(music);
        List<Line> lines = null;
        if (file.isFile()) {
            lines = new ArrayList<Line>();
            BufferedReader reader = null;
            try {
                // Lyrics are read as UTF-8.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String text;
                while ((text = reader.readLine()) != null) {
                    parseLine(text.trim(), lines);
                }
            } catch (IOException e) {
                // After a read error, the lines read so far are still sorted and shown.
                e.printStackTrace();
            } finally {
                StreamUtil.close(reader);
            }
            // A line with several tags adds entries out of order, so all lines are sorted here.
            Collections.sort(lines, new Comparator<Line>() {
                @Override
                public int compare(Line a, Line b) {
                    // Ascending by time; Collections.sort is stable, so lines with equal times
                    // keep their file order.
                    return a.time - b.time;
                }
            });
        }
        // null when there is no file; the view then shows nothing.
        view.setLrc(lines);
    }

    /**
     * Where the song's lyrics are: its path with ".lrc" in place of its extension.
     */
    public static File lrcFile(Music music) {
        String path = music.getPath();
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last slash: "/a/song.mp3" gives "/a/song.lrc", "/a.b/song"
        // gives "/a.b/song.lrc".
        return new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".lrc");
    }

    /**
     * Takes the time tags at the start of the line; the rest is the text shown at each of them.
     */
    private static void parseLine(String text, List<Line> lines) {
        List<Integer> times = new ArrayList<Integer>();
        Matcher matcher = TAG.matcher(text);
        int end = 0;
        // Only tags right after one another from the start count; a tag after the text stays in
        // the text.
        while (matcher.find() && matcher.start() == end) {
            String fraction = matcher.group(3);
            int ms = 0;
            if (fraction != null) {
                // One digit is tenths, two hundredths, three milliseconds: "5", "50" and "500" all
                // give 500.
                ms = Integer.parseInt(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
            }
            // "[01:02.50]" gives 60000 + 2000 + 500 = 62500 ms.
            times.add(Integer.parseInt(matcher.group(1)) * 60000 + Integer.parseInt(matcher.group(2)) * 1000 + ms);
            end = matcher.end();
        }
        // A line of tags only adds empty lines at those times.
        String lyric = text.substring(end).trim();
        for (Integer time : times) {
            lines.add(new Line(time, lyric));
        }
    }

    private LrcLoader() {
    }
}
