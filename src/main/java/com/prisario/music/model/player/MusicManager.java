package com.prisario.music.model.player;

import android.content.Context;

/**
 * Owns the one player of the process.
 */
public final class MusicManager {
	private final Player player;

	public MusicManager(Context ctx) {
		// One player, made with the manager.
		player = new Player(ctx);
	}

	public Player getPlayer() {
		return player;
	}
}
