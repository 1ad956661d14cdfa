/*
 * Shows the player's current play list in a list, marks the song now playing, and plays a song
 * when its row is tapped. onCreateView keeps the inflater, the play list and the current song in
 * package-private fields, and SongListAdapter reads those fields directly. refreshSongs and
 * onSongChanged update the fields, notify the adapter and then show or hide the empty layout.
 */
package com.prisario.music.activity.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import java.util.ArrayList;

import mp3.music.musicproplayer.R;

public final class LocalMusicFragment extends BaseFragment2 implements
		AdapterView.OnItemClickListener {
	private MyApplication app;
	LayoutInflater inflater;
	private SongListAdapter adapter;
	private ListView songList;
	private View emptyView;
	ArrayList songs;
	Music playingSong;

	/**
	 * Must run after every data change: the adapter counts zero rows when songs is null, so a
	 * missing list also shows the empty layout.
	 */
	private void updateEmptyView() {
		if (adapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because SongListAdapter inflates its rows with this inflater.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.main_fragment_local_music, null);
		emptyView = view.findViewById(R.id.music_empty_layout);
		songList = (ListView) view.findViewById(R.id.music_list);
		app = (MyApplication) activity.getApplication();
		songs = app.musicManager.getPlayer().getPlayList();
		playingSong = app.musicManager.getPlayer().getCurrentMusic();
		adapter = new SongListAdapter(this);
		songList.setAdapter(adapter);
		songList.setOnItemClickListener(this);
		updateEmptyView();
		return view;
	}

	@Override
	public final void refreshSongs(ArrayList playList) {
		// Reads the list from the player again instead of using the argument, so the fields always
		// match the player.
		songs = app.musicManager.getPlayer().getPlayList();
		playingSong = app.musicManager.getPlayer().getCurrentMusic();
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	@Override
	public final void onSongChanged(Music music) {
		playingSong = music;
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Music song = adapter.getSong(position);
		// Plays the tapped song inside the player's current set, not just on its own.
		MusicPlayService.play(activity, app.musicManager.getPlayer().getCurrentSet(), song);
	}
}
