/*
 * Each bound playlist row gets one of these. A tap opens a PlaylistOperationDialog for that row's
 * playlist.
 */
package com.prisario.music.activity.drawer;

import android.view.View;

import com.prisario.music.dialog.PlaylistOperationDialog;
import com.prisario.music.entity.MusicSet;

final class PlaylistItemMenuListener implements View.OnClickListener {
	final PlaylistAdapter adapter;
	private final MusicSet playlist;

	PlaylistItemMenuListener(PlaylistAdapter adapter, MusicSet musicSet) {
		this.adapter = adapter;
		this.playlist = musicSet;
	}

	@Override
	public final void onClick(View view) {
		PlaylistOperationDialog dialog = PlaylistOperationDialog.newInstance(this.playlist);
		// Targets the owning fragment so the dialog can reach it with getTargetFragment.
		dialog.setTargetFragment(adapter.fragment, 0);
		dialog.show(adapter.fragment.getFragmentManager(), null);
	}
}
