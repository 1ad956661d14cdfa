package com.prisario.music.activity.base;

import android.app.Application;

import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.model.image.ImageManager;
import com.prisario.music.model.player.MusicManager;

/**
 * Sets up the image cache, the music library and the one player when the process starts.
 */
public class MyApplication extends Application {
	// Set once a song without lyrics has hidden the lyric view in this process.
	public static boolean lrcChecked;
	public MusicManager musicManager;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageManager.getInstance().init(this);
		MusicLibrary.init(this);
		musicManager = new MusicManager(this);
	}
}
