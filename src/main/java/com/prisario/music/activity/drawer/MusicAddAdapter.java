/*
 * Binds the fragment's allMusics to checkbox rows and keeps the ticks in the fragment's
 * selectFlags array, indexed by the same position, which SaveMusicSetTask later reads. Rows are
 * recycled, so each bind sets the checked state, the enabled state and the tag from the data and
 * never from the reused view.
 */
package com.prisario.music.activity.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import mp3.music.musicproplayer.R;

/**
 * Every library song with a tick: songs already in the set are ticked and fixed, the others tick
 * into the fragment's selectFlags.
 */
final class MusicAddAdapter extends BaseAdapter implements View.OnClickListener {
	final AddMusicFragment fragment;

	MusicAddAdapter(AddMusicFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int getCount() {
		return fragment.allMusics.size();
	}

	@Override
	public final Object getItem(int position) {
		return fragment.allMusics.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = fragment.layoutInflater.inflate(R.layout.main_music_add_item, null);
		}
		Music music = (Music) getItem(position);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.music_add_checkbox);
		// A song already in the set shows ticked and disabled whatever its flag says; contains
		// depends on how Music defines equality.
		boolean inSet = fragment.setMusics.contains(music);
		checkBox.setChecked(inSet || fragment.selectFlags[position]);
		checkBox.setEnabled(!inSet);
		// The position tag lets the one shared click listener find which flag to write.
		checkBox.setTag(position);
		checkBox.setOnClickListener(this);
		((TextView) convertView.findViewById(R.id.music_item_title)).setText(music.getName());
		((TextView) convertView.findViewById(R.id.music_item_extra)).setText(music.getArtist());
		return convertView;
	}

	@Override
	public final void onClick(View v) {
		// The box has already toggled when onClick runs, so isChecked is the new state; disabled
		// boxes get no clicks, so flags of songs already in the set stay as they were.
		fragment.selectFlags[(Integer) v.getTag()] = ((CheckBox) v).isChecked();
	}
}
