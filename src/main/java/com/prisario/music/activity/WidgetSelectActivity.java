/*
 * Hosts a fragment container where the user picks a song or music set and then installs a launcher
 * shortcut for it. onCreate marks the result as cancelled, stamps widgetId with the current time
 * and adds WidgetTypeFragment as the first screen. showFragment and popFragment swap fragments on
 * the back stack. Each shortcut method broadcasts the launcher's install-shortcut action, whose
 * shortcut intent opens WelcomeActivity with extras naming the item, and then closes the activity.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.drawer.WidgetTypeFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageManager;

import mp3.music.musicproplayer.R;

public class WidgetSelectActivity extends BaseActivity {

	/**
	 * Starts at -1 and is set to the creation time in onCreate; in this class it is only logged.
	 */
	private long widgetId = -1;
	public void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace swaps out whatever fragment is shown and tags the new one with its simple class
		// name; addToBackStack lets popFragment bring the previous one back.
		transaction.replace(R.id.widget_select_type_fragment, fragment, fragment.getClass().getSimpleName());
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public void addMusicSetShortcut(MusicSet musicSet){
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// The "duplicate" extra set to true lets the launcher add a shortcut even if one with the
		// same name exists.
		intent.putExtra("duplicate", true);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, musicSet.getName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ImageManager.getInstance().getAlbumArt(musicSet.getAlbumId()));
		Intent backIntent = new Intent(getApplicationContext(), WelcomeActivity.class);
		backIntent.putExtra("extra_type", "music_set");
		// A set shortcut carries extra_type "music_set" and the set id; addMusicShortcut uses
		// "music" and the song's file path, so WelcomeActivity can tell which kind of data
		// extra_data holds.
		backIntent.putExtra("extra_data", musicSet.getMusicSetId());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, backIntent);
		sendBroadcast(intent);
		// The picker closes as soon as the broadcast is sent.
		finish();
	}
	public void addMusicShortcut(Music music){
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra("duplicate", true);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, music.getName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ImageManager.getInstance().getAlbumArt(music.getAlbumId()));
		Intent backIntent = new Intent(getApplicationContext(), WelcomeActivity.class);
		backIntent.putExtra("extra_type", "music");
		backIntent.putExtra("extra_data", music.getPath());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, backIntent);
		sendBroadcast(intent);
		finish();
	}
	
	/**
	 * pop to front fragment
	 */
	public void popFragment() {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_widget_main);
		widgetId = System.currentTimeMillis();
		Log.e("WidgetSelectActivity", "mWidgetId:"+widgetId);
		// Set before anything else, so leaving before a shortcut is made reports a cancel to the
		// caller.
		setResult(RESULT_CANCELED);
		// The first fragment is added without a back-stack entry, so popFragment cannot remove it.
		getSupportFragmentManager().beginTransaction().add(
				R.id.widget_select_type_fragment, new WidgetTypeFragment())
				.commit();
		
	}
	
}
