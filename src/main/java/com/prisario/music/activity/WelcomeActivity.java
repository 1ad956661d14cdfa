/*
 * Reads the shortcut extras and starts playback of the named song or set through MusicPlayService
 * when it can be found. It then opens MainActivity and finishes itself in every case, so this
 * screen does not stay on the back stack.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.service.MusicPlayService;

import java.util.ArrayList;

import mp3.music.musicproplayer.R;

/**
 * Launcher entry: plays what a launcher shortcut names ("extra_type" music with a path, or
 * music_set with an id), then opens MainActivity.
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String type = intent.getStringExtra("extra_type");
		if ("music".equals(type)) {
			String path = intent.getStringExtra("extra_data");
			// The song plays within the whole-library set (id -1), the same set as the all-music
			// page, so playback goes on through the library.
			MusicSet allMusic = new MusicSet(-1, getString(R.string.local_music), 0);
			// Linear search by path; a path no longer in the library plays nothing and just opens
			// the main screen.
			for (Music music : MusicLibrary.getInstance().getAllMusic()) {
				if (music.getPath().equals(path)) {
					MusicPlayService.play(this, allMusic, music);
					break;
				}
			}
		} else if ("music_set".equals(type)) {
			MusicSet musicSet = new MusicSet(intent.getIntExtra("extra_data", 0));
			ArrayList<Music> list = MusicLibrary.getInstance().getMusicList(musicSet);
			// A set with no songs plays nothing; otherwise playback starts at its first song.
			if (!list.isEmpty()) {
				MusicPlayService.play(this, musicSet, list.get(0));
			}
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
