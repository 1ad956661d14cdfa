package com.prisario.music.activity.drawer;

import com.prisario.music.entity.Music;
import com.prisario.music.model.db.MusicLibrary;

/**
 * Adds the ticked songs to the fragment's set off the main thread, then reports on its handler.
 */
final class SaveMusicSetTask extends Thread {
	final AddMusicFragment fragment;

	SaveMusicSetTask(AddMusicFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		int setId = fragment.musicSet.getMusicSetId();
		for (int i = 0; i < fragment.selectFlags.length; i++) {
			// Songs already in the set are refused by the library.
			if (fragment.selectFlags[i]) {
				MusicLibrary.getInstance().addToPlaylist(setId, (Music) fragment.allMusics.get(i));
			}
		}
		fragment.handler.post(new Runnable() {
			@Override
			public void run() {
				fragment.onSaveFinished();
			}
		});
	}
}
