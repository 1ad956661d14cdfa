/*
 * Reads the set from the arguments in onCreateView, decides whether the page lists groups or
 * songs, and loads the items from MusicLibrary into a private adapter; onResume and onDataChanged
 * reload them later. A tap on a group pushes another MusicSetFragment through MainActivity's back
 * stack, a tap on a song hands the set and song to MusicPlayService. Playlist pages also get an
 * add button that opens AddMusicFragment for the set.
 */
package com.prisario.music.activity.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.model.image.ImageManager;
import com.prisario.music.service.MusicPlayService;

import java.util.List;

import mp3.music.musicproplayer.R;

/**
 * One music set (argument "set"): its songs, a tap plays the set from that song. A group id
 * (artist, album, folder, genre) with an empty name lists its groups instead, a tap opens one
 * (argument "group", so that a group with an empty name lists its songs).
 */
public final class MusicSetFragment extends BaseFragment2 implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Taken from the "set" argument in onCreateView; the loaders and click handlers read it.
	 */
	private MusicSet musicSet;
	/**
	 * Decides both what loadItems fetches and how SetAdapter casts and draws each item.
	 */
	private boolean groupList;
	/**
	 * Holds MusicSet groups or Music songs, per groupList; each reload replaces the whole list.
	 */
	private List items;
	private LayoutInflater inflater;
	/**
	 * Null until onCreateView; onDataChanged relies on that to skip reloading.
	 */
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		musicSet = (MusicSet) getArguments().getSerializable("set");
		int setId = musicSet.getMusicSetId();
		// Example: the artist page from selectPage has id -4 and an empty name, so it lists
		// artists; an artist opened from it arrives with "group" true, so the same id lists its
		// songs even when the artist's name is empty.
		groupList = (setId == -4 || setId == -5 || setId == -6 || setId == -8)
				&& musicSet.getName().length() == 0 && !getArguments().getBoolean("group");
		View view = inflater.inflate(R.layout.main_fragment_music_set, null);
		((ImageView) view.findViewById(R.id.music_set_icon))
				.setImageResource(MusicSet.getLargeIconRes(setId));
		((TextView) view.findViewById(R.id.music_set_name)).setText(groupList
				? getString(MusicSet.getTitleRes(setId)) : musicSet.getName());
		View addButton = view.findViewById(R.id.music_set_add);
		// Only playlists take songs.
		if (setId > 0) {
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(this);
		}
		ListView listView = (ListView) view.findViewById(R.id.music_set_list);
		// Items load before the adapter is set, since the list view asks getCount as soon as it
		// gets the adapter.
		loadItems();
		adapter = new SetAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	private void loadItems() {
		if (groupList) {
			items = MusicLibrary.getInstance().getGroups(musicSet.getMusicSetId());
		} else {
			items = MusicLibrary.getInstance().getMusicList(musicSet);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The library may have changed while the page was not resumed (a scan).
		onDataChanged();
	}

	@Override
	public void onDataChanged() {
		// A page refreshed before its view exists loads in onCreateView anyway.
		if (adapter != null) {
			// Reload first, then notify, so the list redraws from the new items.
			loadItems();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		AddMusicFragment fragment = new AddMusicFragment();
		// Passes this playlist and the add_music flag to the add-songs screen, which is pushed on
		// the back stack.
		Bundle arguments = new Bundle();
		arguments.putSerializable("set", musicSet);
		arguments.putBoolean("add_music", true);
		fragment.setArguments(arguments);
		((MainActivity) activity).showFragment(fragment);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (groupList) {
			MusicSetFragment fragment = new MusicSetFragment();
			Bundle arguments = new Bundle();
			arguments.putSerializable("set", (MusicSet) items.get(position));
			// The tapped group becomes the new page's set; "group" true keeps a group with an
			// empty name from being taken for a group list again.
			arguments.putBoolean("group", true);
			fragment.setArguments(arguments);
			((MainActivity) activity).showFragment(fragment);
		} else {
			// The whole set is passed, so playback goes on through it from the tapped song.
			MusicPlayService.play(activity, musicSet, (Music) items.get(position));
		}
	}

	/**
	 * Rows of groups (icon, name, song count) or of songs (name, artist).
	 */
	private final class SetAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_music_set_item, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.music_item_image);
			TextView title = (TextView) convertView.findViewById(R.id.music_item_title);
			TextView extra = (TextView) convertView.findViewById(R.id.music_item_extra);
			// The cast matches what loadItems fetched under the same groupList value.
			if (groupList) {
				MusicSet group = (MusicSet) items.get(position);
				icon.setImageResource(MusicSet.getIconRes(group.getMusicSetId()));
				title.setText(group.getName());
				// Group rows show the group's song count as the extra text.
				extra.setText(String.valueOf(group.getMusicCount()));
			} else {
				Music music = (Music) items.get(position);
				// Album art is looked up by album id, with the default album image when there is
				// none.
				ImageManager.getInstance().displayImage(icon, music.getAlbumId(),
						R.drawable.default_album_identify, true);
				title.setText(music.getName());
				extra.setText(music.getArtist());
			}
			return convertView;
		}
	}
}
