/*
 * Posted with a delay by onMusicChanged; calls updateCounts to refresh the recently-played count.
 */
package com.prisario.music.activity.drawer;

final class RefreshCountsRunnable implements Runnable {
	final PlaylistFragment fragment;

	RefreshCountsRunnable(PlaylistFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		this.fragment.updateCounts();
	}
}
