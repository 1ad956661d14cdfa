/*
 * Adapter for LocalMusicFragment's list. It reads the fragment's songs, playingSong and inflater
 * fields directly instead of holding its own copy, so changes to them appear after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder stored as each row's tag, numbered
 * from 1, and the song now playing is drawn in an accent color.
 */
package com.prisario.music.activity.drawer;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import mp3.music.musicproplayer.R;

final class SongListAdapter extends BaseAdapter {
	final LocalMusicFragment fragment;
	private int playingColor = 0xFF35D1F0;
	private int titleColor = Color.WHITE;
	private int artistColor = Color.WHITE;

	public SongListAdapter(LocalMusicFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Casts from the raw list; index must be within songs, which must not be null.
	 */
	public final Music getSong(int index) {
		return (Music) this.fragment.songs.get(index);
	}

	@Override
	public final int getCount() {
		// A null list counts as zero rows, so the fragment shows its empty layout.
		return fragment.songs != null ? fragment.songs.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return getSong(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated once and its text views are kept in the tag; recycled rows reuse
		// them without further lookups.
		if (convertView == null) {
			convertView = fragment.inflater.inflate(
					R.layout.music_play_fragment_list_item, null);
			viewHolder = new ViewHolder(this);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.song_name);
			viewHolder.artistView = (TextView) convertView
					.findViewById(R.id.player_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both colors are set on every call because a recycled row may still carry the colors of
		// the song it showed before.
		if (fragment.playingSong != null
				&& fragment.playingSong.equals(getSong(position))) {
			viewHolder.titleView.setTextColor(playingColor);
			viewHolder.artistView.setTextColor(playingColor);
		} else {
			viewHolder.titleView.setTextColor(titleColor);
			viewHolder.artistView.setTextColor(artistColor);
		}

		// Position 0 shows as "1. " followed by the song name.
		viewHolder.titleView.setText((position + 1) + ". "
				+ getSong(position).getName());
		viewHolder.artistView.setText(" - " + getSong(position).getArtist());
		return convertView;
	}
}
