/*
 * Shows lyrics for the current song in an LrcView, with a button that either toggles them or opens
 * a lyric search dialog. onSongChanged loads the lyrics and remembers the song, and refreshLrc and
 * onPlayIndexChanged reload for that remembered song. Progress updates move the lyric view only
 * once lyrics have loaded. A static flag in MyApplication makes the hide-when-no-lyrics step
 * happen only once while it stays false.
 */
package com.prisario.music.activity.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.LrcSearchDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcLoader;
import com.prisario.music.model.lrc.LrcView;

import mp3.music.musicproplayer.R;

public final class LrcFragment extends BaseFragment2 implements
		View.OnClickListener {

	private Music currentSong;
	private LrcView lrcView;
	private ImageView lrcButton;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.music_play_fragment_lrc, null);

		lrcView = (LrcView) view.findViewById(R.id.music_play_lrc);
		lrcButton = (ImageView) view.findViewById(R.id.music_play_lrc_show);
		lrcButton.setOnClickListener(this);
		return view;
	}

	@Override
	public final void onProgressChanged(int progress) {
		// Progress can arrive before onCreateView has set lrcView, hence the null check.
		if (lrcView != null && lrcView.hasLrc()) {
			lrcView.seekTo(progress);
		}
	}

	@Override
	public final void onPlayIndexChanged(int playIndex) {
		// A play index of -1 skips the reload; any other index reloads lyrics for the remembered
		// song.
		if (playIndex != -1) {
			LrcLoader.load(currentSong, lrcView);
		}
	}

	@Override
	public final void onSongChanged(Music song) {
		LrcLoader.load(song, lrcView);
		currentSong = song;
		// Only the first song found without lyrics hides the view; once the flag is set, later
		// songs leave visibility as the user chose.
		if (!MyApplication.lrcChecked) {
			if (!lrcView.hasLrc()) {
				lrcView.setVisibility(View.GONE);
				MyApplication.lrcChecked = true;
			}
		}
	}

	/**
	 * Reloads for the song last passed to onSongChanged; currentSong is null before that call.
	 */
	public final void refreshLrc() {
		LrcLoader.load(currentSong, lrcView);
	}

	@Override
	public final void onClick(View v) {
		// In either state, missing lyrics open the search dialog with this fragment as its target;
		// with lyrics loaded the button just flips visibility.
		if (lrcView.getVisibility() == View.GONE) {
			if (!lrcView.hasLrc()) {
				LrcSearchDialog dialog = LrcSearchDialog.newInstance(currentSong);
				dialog.setTargetFragment(this, 0);
				dialog.show(getFragmentManager(), null);
			} else {
				lrcView.setVisibility(View.VISIBLE);
			}
		} else {
			if (!lrcView.hasLrc()) {
				LrcSearchDialog dialog = LrcSearchDialog.newInstance(currentSong);
				dialog.setTargetFragment(this, 0);
				dialog.show(getFragmentManager(), null);
			} else {
				lrcView.setVisibility(View.GONE);
			}
		}

	}
}
