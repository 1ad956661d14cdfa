/*
 * Supplies the rows of PlaylistFragment's playlist list by reading the fragment's playlists field
 * directly, so the list and the screen only match again after notifyDataSetChanged. Each row shows
 * album art, the playlist name, its song count followed by the fragment's label, and a menu
 * button. The menu button opens a dialog through PlaylistItemMenuListener. Rows are recycled, and
 * their child views are cached in a PlaylistViewHolder stored as the view tag.
 */
package com.prisario.music.activity.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageManager;

import mp3.music.musicproplayer.R;

final class PlaylistAdapter extends BaseAdapter {
	final PlaylistFragment fragment;

	PlaylistAdapter(PlaylistFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Casts the raw list element; position must lie in 0..getCount()-1 or the list throws.
	 */
	public final MusicSet getPlaylistAt(int position) {
		return (MusicSet) this.fragment.playlists.get(position);
	}

	@Override
	public final int getCount() {
		// A null list gives zero rows instead of failing.
		return this.fragment.playlists != null ? this.fragment.playlists.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return this.getPlaylistAt(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions, so a row's id changes after a drag reorders the list.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PlaylistViewHolder holder;
		// Inflates and looks up child views only for new rows; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			convertView = this.fragment.inflater.inflate(R.layout.main_fragment_playlist_drag_item, null);
			holder = new PlaylistViewHolder(this);
			holder.image = ((ImageView) convertView.findViewById(R.id.music_item_image));
			holder.menu = convertView.findViewById(R.id.music_item_menu);
			holder.title = ((TextView) convertView.findViewById(R.id.music_item_title));
			holder.extra = ((TextView) convertView.findViewById(R.id.music_item_extra));
			convertView.setTag(holder);
		} else {
			holder = (PlaylistViewHolder) convertView.getTag();
		}
		MusicSet playlist = this.getPlaylistAt(position);
		ImageManager.getInstance().displayImage(holder.image, playlist.getAlbumId(), R.drawable.main_list_simple, true);
		holder.title.setText(playlist.getName());
		holder.extra.setText(String.valueOf(playlist.getMusicCount()) + this.fragment.allMusicLabel);
		// A new listener on every bind makes a recycled row's menu act on the playlist it now
		// shows.
		holder.menu.setOnClickListener(new PlaylistItemMenuListener(this, playlist));
		if (this.fragment.isWidgetMode()) {
			holder.menu.setVisibility(View.GONE);
		}
		return convertView;
	}
}
