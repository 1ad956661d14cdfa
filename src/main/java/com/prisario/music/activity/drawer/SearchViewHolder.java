/*
 * Caches the four child views of a search row so recycled rows skip the lookups.
 */
package com.prisario.music.activity.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class SearchViewHolder {
	final SearchAdapter adapter;
	TextView title, extra;
	ImageView image;
	View menu;

	SearchViewHolder(SearchAdapter adapter) {
		this.adapter = adapter;
	}
}
