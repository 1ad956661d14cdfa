/*
 * Supplies the song rows of SearchFragment by reading its filteredMusic list, so the rows change
 * only after notifyDataSetChanged. Each row shows album art, the song name, the artist and a menu
 * button. A tap on the menu button goes through SearchItemMenuListener to the fragment's popup
 * menu. Rows are recycled, and their child views are cached in a SearchViewHolder kept in the view
 * tag.
 */
package com.prisario.music.activity.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageManager;

import mp3.music.musicproplayer.R;

final class SearchAdapter extends BaseAdapter {
	final SearchFragment fragment;

	SearchAdapter(SearchFragment fragment) {
		this.fragment = fragment;
	}

	public final Music getMusic(int position) {
		// position indexes the filtered list, not the full library list.
		return (Music) this.fragment.filteredMusic.get(position);
	}

	@Override
	public final int getCount() {
		// A null list gives zero rows.
		return this.fragment.filteredMusic != null ? this.fragment.filteredMusic.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return this.getMusic(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder;
		// New rows are inflated and their child views cached; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			convertView = this.fragment.inflater.inflate(R.layout.main_fragment_localmusic_list_item, null);
			holder = new SearchViewHolder(this);
			holder.image = ((ImageView) convertView.findViewById(R.id.music_item_image));
			holder.menu = convertView.findViewById(R.id.music_item_menu);
			holder.title = ((TextView) convertView.findViewById(R.id.music_item_title));
			holder.extra = ((TextView) convertView.findViewById(R.id.music_item_extra));
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}
		Music music = this.getMusic(position);
		// The image key passed here is the album id.
		ImageManager.getInstance().displayImage(holder.image, music.getAlbumId(), R.drawable.default_album_identify, true);
		holder.title.setText(music.getName());
		holder.extra.setText(music.getArtist());
		// The menu button itself is the anchor, so the popup is placed from where that button is
		// on screen.
		holder.menu.setOnClickListener(new SearchItemMenuListener(this,
				holder.menu, music));
		// In widget mode the menu is hidden and a tap on the row only picks the song.
		if (this.fragment.isWidgetMode()) {
			holder.menu.setVisibility(View.GONE);
		}
		return convertView;
	}
}
