package com.prisario.music.activity.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.Player;

import java.util.ArrayList;

/**
 * Base of the screens: while resumed it is registered with the player, which calls the hooks
 * below; each screen overrides the ones it needs.
 */
public class BaseFragment2 extends Fragment {
	public FragmentActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	public final Player getPlayer() {
		return ((MyApplication) activity.getApplication()).musicManager.getPlayer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering also delivers the current song at once.
		getPlayer().register(this);
	}

	@Override
	public void onPause() {
		getPlayer().unregister(this);
		super.onPause();
	}

	public void onSongChanged(Music music) {
	}

	public void onMusicChanged(Music music) {
	}

	public void onPlayIndexChanged(int playIndex) {
	}

	public void onPlaylistChanged(ArrayList list) {
	}

	public void refreshSongs(ArrayList list) {
	}

	public void onMusicListChanged(ArrayList list) {
	}

	public void onProgressChanged(int progress) {
	}

	public void onDataChanged() {
	}
}
