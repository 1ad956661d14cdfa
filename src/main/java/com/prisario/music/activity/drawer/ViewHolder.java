/*
 * Holds the title and artist views of one song row, kept as its tag for reuse.
 */
package com.prisario.music.activity.drawer;

import android.widget.TextView;

final class ViewHolder {

    TextView titleView;
    TextView artistView;
    
    final SongListAdapter adapter;

    ViewHolder(SongListAdapter adapter) {
        this.adapter = adapter;
    }
}
