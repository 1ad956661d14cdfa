package com.prisario.music.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored choices: drawer page, sleep timer, lyrics and equalizer.
 */
public final class LrcSettings {
	private final SharedPreferences preferences;

	public LrcSettings(Context ctx) {
		// Every choice lives in this private file. Renaming a key below loses the value already
		// stored under it.
		preferences = ctx.getSharedPreferences("lrc_settings", Context.MODE_PRIVATE);
	}

	public int getSelectedPage() {
		return preferences.getInt("selected_page", 0);
	}

	public void setSelectedPage(int page) {
		// apply() writes to disk in the background, but a later get sees the new value at once.
		preferences.edit().putInt("selected_page", page).apply();
	}

	/**
	 * Absolute time in ms when the sleep timer ends; 0 when it is off.
	 */
	public long getSleepEndTime() {
		return preferences.getLong("sleep_end_time", 0L);
	}

	public void setSleepEndTime(long time) {
		preferences.edit().putLong("sleep_end_time", time).apply();
	}

	public int getSleepMinutes() {
		// The default is 10 minutes until the user picks another.
		return preferences.getInt("sleep_minutes", 10);
	}

	public void setSleepMinutes(int minutes) {
		preferences.edit().putInt("sleep_minutes", minutes).apply();
	}

	public boolean isDeskLrcEnabled() {
		return preferences.getBoolean("desk_lrc", false);
	}

	public void setDeskLrcEnabled(boolean enabled) {
		preferences.edit().putBoolean("desk_lrc", enabled).apply();
	}

	public boolean isShowLrc() {
		// Lyrics show by default, while desk lyrics start off.
		return preferences.getBoolean("show_lrc", true);
	}

	public void setShowLrc(boolean show) {
		preferences.edit().putBoolean("show_lrc", show).apply();
	}

	/**
	 * -1 while the user has chosen no equalizer effect.
	 */
	public int getEqualizerId() {
		return preferences.getInt("equalizer_id", -1);
	}

	public void setEqualizerId(int id) {
		preferences.edit().putInt("equalizer_id", id).apply();
	}
}
