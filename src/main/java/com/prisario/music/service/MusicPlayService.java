package com.prisario.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.Player;

/**
 * Carries the screens' requests to the player: play a song of a set, the sleep timer, reloading
 * the queue and clearing it.
 */
public class MusicPlayService extends Service {
	/**
	 * Only play has a constant. The other actions come as strings through sendCommand and must
	 * match the strings in onStartCommand exactly.
	 */
	private static final String ACTION_PLAY = "music_action_play";

	public static void play(Context ctx, MusicSet set, Music music) {
		Intent intent = new Intent(ctx, MusicPlayService.class);
		intent.setAction(ACTION_PLAY);
		intent.putExtra("set", set);
		intent.putExtra("music", music);
		ctx.startService(intent);
	}

	/**
	 * value is the minutes for "opraton_action_sleep" and unused by the other actions.
	 */
	public static void sendCommand(Context ctx, String action, int value) {
		Intent intent = new Intent(ctx, MusicPlayService.class);
		intent.setAction(action);
		intent.putExtra("value", value);
		ctx.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every action goes to the one player held by MyApplication's musicManager.
		Player player = ((MyApplication) getApplication()).musicManager.getPlayer();
		String action = intent.getAction();
		if (ACTION_PLAY.equals(action)) {
			player.play((MusicSet) intent.getSerializableExtra("set"),
					(Music) intent.getSerializableExtra("music"));
		} else if ("opraton_action_sleep".equals(action)) {
			// Without a value, this sleeps for 0 minutes.
			player.sleep(intent.getIntExtra("value", 0));
		} else if ("opraton_action_update_music_queue".equals(action)) {
			player.updateQueue();
		} else if ("music_action_clear".equals(action)) {
			// An unknown action does nothing.
			player.clear();
		}
		// The service is not restarted after it is killed, so a request still pending is lost.
		return START_NOT_STICKY;
	}
}
