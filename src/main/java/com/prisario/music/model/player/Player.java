package com.prisario.music.model.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.model.lrc.LrcLoader;
import com.prisario.music.model.lrc.LrcView;
import com.prisario.music.util.LrcSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the queue of the current set through one MediaPlayer and tells the registered fragments
 * when the song, the queue or the progress changes. While desk lyrics are on and a song plays, an
 * LrcView floats over other apps with the current line.
 */
public final class Player implements MediaPlayer.OnCompletionListener {
	private final Context context;
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * The main looper, so the progress and sleep tasks run on the UI thread, where fragments and
	 * views are touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BaseFragment2> fragments = new ArrayList<BaseFragment2>();
	private final Random random = new Random();
	private ArrayList<Music> playList = new ArrayList<Music>();
	private Music currentMusic = Music.createDefault();
	// One object for the life of the player; a played set is copied into it.
	private final MusicSet currentSet = MusicSet.createEmpty();
	private PlayMode playMode = PlayMode.ORDER;
	private LrcView deskLrc;

	// Ticks about once a second while playing.
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			int progress = mediaPlayer.getCurrentPosition();
			// A copy, so a fragment may unregister inside its callback.
			for (BaseFragment2 f : new ArrayList<BaseFragment2>(fragments)) {
				f.onProgressChanged(progress);
			}
			// Runs first, so a view added on this tick is moved to the current position at once.
			refreshDeskLrc();
			if (deskLrc != null) {
				deskLrc.seekTo(progress);
			}
			// Reposts itself; pause, clear and onCompletion with an empty queue remove it.
			handler.postDelayed(this, 1000L);
		}
	};

	private final Runnable sleepTask = new Runnable() {
		@Override
		public void run() {
			// pause also stops the progress ticks and removes the desk lyrics.
			pause();
		}
	};

	Player(Context ctx) {
		context = ctx.getApplicationContext();
		// The application context, so the player outlives activities.
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * A new list each call, so callers may change it.
	 */
	public ArrayList<Music> getPlayList() {
		return new ArrayList<Music>(playList);
	}

	public Music getCurrentMusic() {
		return currentMusic;
	}

	public MusicSet getCurrentSet() {
		return currentSet;
	}

	public PlayMode getPlayMode() {
		return playMode;
	}

	public void setPlayMode(PlayMode mode) {
		playMode = mode;
	}

	/**
	 * Makes the set's songs the queue and plays the given one.
	 */
	public void play(MusicSet set, Music music) {
		// Copied into the same object that getCurrentSet hands out.
		currentSet.copyFrom(set);
		playList = MusicLibrary.getInstance().getMusicList(currentSet);
		// If the song is not in the queue its index is -1, and ORDER play goes on with the first
		// song.
		currentMusic = music;
		notifyQueueChanged();
		playCurrent();
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		// No progress ticks while paused.
		handler.removeCallbacks(progressTask);
		// isPlaying is now false, so the floating view is removed.
		refreshDeskLrc();
	}

	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	/**
	 * Adds the fragment and hands it the current song at once.
	 */
	public void register(BaseFragment2 f) {
		fragments.add(f);
		// The same two calls notifySongChanged makes, without the index.
		f.onSongChanged(currentMusic);
		f.onMusicChanged(currentMusic);
	}

	public void unregister(BaseFragment2 f) {
		fragments.remove(f);
	}

	/**
	 * Reloads the current set's songs, for when the set or the library changed.
	 */
	public void updateQueue() {
		playList = MusicLibrary.getInstance().getMusicList(currentSet);
		notifyQueueChanged();
	}

	/**
	 * Stops playback and empties the queue; the current set stays.
	 */
	public void clear() {
		// Stops playback and returns the MediaPlayer to idle.
		mediaPlayer.reset();
		handler.removeCallbacks(progressTask);
		playList = new ArrayList<Music>();
		currentMusic = Music.createDefault();
		refreshDeskLrc();
		notifyQueueChanged();
		notifySongChanged();
	}

	/**
	 * Pauses after the given minutes; 0 cancels the timer.
	 */
	public void sleep(int minutes) {
		// A new timer replaces the previous one.
		handler.removeCallbacks(sleepTask);
		if (minutes > 0) {
			// Long arithmetic: 30 minutes gives 1800000 ms.
			handler.postDelayed(sleepTask, minutes * 60000L);
		}
	}

	/**
	 * Shows the floating lyric view while desk lyrics are on and a song plays, and removes it
	 * otherwise.
	 */
	public void refreshDeskLrc() {
		// The setting is read again on every call, so turning it off takes effect at the next
		// tick.
		boolean show = new LrcSettings(context).isDeskLrcEnabled() && mediaPlayer.isPlaying();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (show && deskLrc == null) {
			deskLrc = new LrcView(context);
			// Lyrics are loaded before the view is shown.
			LrcLoader.load(currentMusic, deskLrc);
			// TYPE_APPLICATION_OVERLAY needs the permission to draw over other apps.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.BOTTOM;
			windowManager.addView(deskLrc, params);
		} else if (!show && deskLrc != null) {
			windowManager.removeView(deskLrc);
			deskLrc = null;
		}
	}

	/**
	 * Plays the next song of the queue, a random one in shuffle; the last one wraps to the first.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playList.isEmpty()) {
			handler.removeCallbacks(progressTask);
			refreshDeskLrc();
			return;
		}
		int index;
		if (playMode.isShuffle()) {
			// Another song than the one that ended, unless it is the only one
			do {
				// Repeats until the pick differs from the song that ended; with one song the first
				// pick stands.
				index = random.nextInt(playList.size());
			} while (playList.size() > 1 && playList.get(index).equals(currentMusic));
		} else {
			// With 5 songs, index 4 gives 0; a song not in the queue (-1) also gives 0.
			index = (playList.indexOf(currentMusic) + 1) % playList.size();
		}
		currentMusic = playList.get(index);
		playCurrent();
	}

	private void playCurrent() {
		try {
			// setDataSource works only in the idle state, which reset returns to.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(currentMusic.getPath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			// After a failed start, the play is still recorded and listeners are still told.
			e.printStackTrace();
		}
		// Moves the song to the top of recently played.
		MusicLibrary.getInstance().recordPlay(currentMusic);
		if (deskLrc != null) {
			// Only a view already shown is reloaded; a new one loads when it is added.
			LrcLoader.load(currentMusic, deskLrc);
		}
		notifySongChanged();
		// Remove, then post, so only one chain of ticks runs.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	private void notifySongChanged() {
		// -1 when the current song is not in the queue, such as the default song after clear.
		int index = playList.indexOf(currentMusic);
		for (BaseFragment2 f : new ArrayList<BaseFragment2>(fragments)) {
			f.onSongChanged(currentMusic);
			f.onMusicChanged(currentMusic);
			f.onPlayIndexChanged(index);
		}
	}

	private void notifyQueueChanged() {
		for (BaseFragment2 f : new ArrayList<BaseFragment2>(fragments)) {
			// getPlayList copies on each call, so no callback shares a list with another.
			f.onPlaylistChanged(getPlayList());
			f.refreshSongs(getPlayList());
			f.onMusicListChanged(getPlayList());
			f.onDataChanged();
		}
	}
}
