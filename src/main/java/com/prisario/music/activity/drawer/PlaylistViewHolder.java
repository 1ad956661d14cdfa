/*
 * Caches the four child views of a playlist row so recycled rows skip the lookups.
 */
package com.prisario.music.activity.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class PlaylistViewHolder {
	final PlaylistAdapter adapter;
	ImageView image;
	View menu;
	TextView title, extra;

	PlaylistViewHolder(PlaylistAdapter adapter) {
		this.adapter = adapter;
	}
}
