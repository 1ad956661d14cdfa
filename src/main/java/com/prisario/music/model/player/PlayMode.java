package com.prisario.music.model.player;

/**
 * The order in which the queue plays: as listed, or at random.
 */
public enum PlayMode {
	ORDER, SHUFFLE;

	public boolean isShuffle() {
		// ORDER is the only other mode.
		return this == SHUFFLE;
	}
}
