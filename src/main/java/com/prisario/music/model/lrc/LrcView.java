package com.prisario.music.model.lrc;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

import mp3.music.musicproplayer.R;

/**
 * Three centred lines of lyrics: the one sung at the current time, highlighted, between the
 * lines before and after it. Its text colour and size are those of the TextView.
 */
public class LrcView extends TextView {
    private List<LrcLoader.Line> lines;
    /**
     * Index of the current line; -1 before the first line's time
     */
    private int index = -1;

    public LrcView(Context context) {
        super(context);
        init();
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // Previous, current and next line.
        setLines(3);
    }

    public boolean hasLrc() {
        return this.lines != null && !this.lines.isEmpty();
    }

    /**
     * Takes the lines LrcLoader read, sorted by time; null or empty clears the view. Starts at
     * time 0.
     */
    public void setLrc(List<LrcLoader.Line> lines) {
        this.lines = lines;
        // -2 differs from any result of seekTo (-1 or more), so this seekTo(0) always redraws,
        // even for null lines.
        this.index = -2;
        seekTo(0);
    }

    /**
     * Makes the last line whose time has come the current one. Example: lines at 1000 and
     * 3000 ms and a time of 2500 ms make the first line current.
     */
    public void seekTo(int ms) {
        int found = -1;
        if (hasLrc()) {
            // Scans from the first line on every call and needs the lines sorted by time.
            while (found + 1 < this.lines.size() && this.lines.get(found + 1).time <= ms) {
                found++;
            }
        }
        // The text is only rebuilt when the line changes, not on every progress tick.
        if (found != this.index) {
            this.index = found;
            show();
        }
    }

    public String getCurrentLine() {
        // Empty before the first line's time.
        return this.index >= 0 ? this.lines.get(this.index).text : "";
    }

    private void show() {
        if (!hasLrc()) {
            setText("");
            return;
        }
        String current = getCurrentLine();
        SpannableStringBuilder text = new SpannableStringBuilder();
        // The first line has no line before it, so the top row is empty.
        text.append(this.index > 0 ? this.lines.get(this.index - 1).text : "").append('\n');
        int start = text.length();
        text.append(current);
        // Only the current line gets the highlight colour.
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lrc_current)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append('\n').append(this.index + 1 < this.lines.size() ? this.lines.get(this.index + 1).text : "");
        setText(text);
    }
}
