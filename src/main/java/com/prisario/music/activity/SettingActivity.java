/*
 * Loads the two switches from LrcSettings and writes each change straight back, so the setting is
 * saved the moment it is flipped; the desk-lyrics switch also makes the shared player refresh its
 * desk lyrics at once.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.util.LrcSettings;

import mp3.music.musicproplayer.R;

/**
 * Switches for showing lyrics and for the desk lyrics, kept in LrcSettings.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private LrcSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		settings = new LrcSettings(this);
		CompoundButton showLrc = (CompoundButton) findViewById(R.id.setting_show_lrc);
		CompoundButton deskLrc = (CompoundButton) findViewById(R.id.setting_desk_lrc);
		showLrc.setChecked(settings.isShowLrc());
		deskLrc.setChecked(settings.isDeskLrcEnabled());
		// Listeners are attached only after setChecked, so loading the saved values does not fire
		// onCheckedChanged and write them back.
		showLrc.setOnCheckedChangeListener(this);
		deskLrc.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.setting_show_lrc) {
			settings.setShowLrc(isChecked);
		} else {
			// Any button other than the show-lyrics one is the desk-lyrics switch, the only other
			// view with this listener, and only it needs the player to redraw.
			settings.setDeskLrcEnabled(isChecked);
			((MyApplication) getApplication()).musicManager.getPlayer().refreshDeskLrc();
		}
	}
}
