/*
 * Drawer menu for the main activity. Six page entries switch the activity's page and keep one of
 * them highlighted; the others start a scan, the equalizer, the sleep-timer dialog or the settings
 * screen. A toggle saves whether desk lyrics are on. The sleep timer is kept as an end time in
 * LrcSettings, which SleepTimerHandler reads on each tick before writing to sleepSurplusText.
 * onCreateView must run first, because it creates preferences and every view the other methods
 * use.
 */
package com.prisario.music.activity.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.dialog.SleepTimeDialog;
import com.prisario.music.util.LrcSettings;
import com.prisario.music.model.equalizer.EqualizerManager;
import com.prisario.music.service.MediaScanService;
import com.prisario.music.service.MusicPlayService;

import mp3.music.musicproplayer.R;

public final class SlidingMenuFragment extends BaseFragment2 implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private LinearLayout selectedItem;
	/**
	 * Array index equals the page index passed to showPage: genre is 3 and folder is 4, so onClick
	 * maps each item by this order and not by its case order.
	 */
	private LinearLayout[] menuItems;
	private LinearLayout allMusicItem;
	private LinearLayout albumItem;
	private LinearLayout artistItem;
	private LinearLayout genreItem;
	private LinearLayout folderItem;
	private LinearLayout playlistItem;
	private ToggleButton deskLrcToggle;
	/**
	 * Package-private so SleepTimerHandler can write the remaining time into it.
	 */
	TextView sleepSurplusText;
	LrcSettings preferences;

	/**
	 * Created with the fragment; its pending ticks are dropped in onDestroy.
	 */
	private Handler sleepHandler = new SleepTimerHandler(this);

	/**
	 * Gives the earlier item its selector background back before marking the new one; index must
	 * be from 0 to 5.
	 */
	private void highlightItem(int index) {
		if (selectedItem != null) {
			selectedItem
					.setBackgroundResource(R.drawable.slidingmenu_selector);
		}
		menuItems[index].setBackgroundResource(R.color.simple_button_pressed_color);
		selectedItem = menuItems[index];
	}

	private void showPage(int index) {
		((MainActivity) activity).selectPage(index);
		((MainActivity) activity).refreshPage();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		preferences = new LrcSettings(activity.getApplicationContext());
		View view = inflater.inflate(R.layout.main_fragment_more, null);
		allMusicItem = (LinearLayout) view
				.findViewById(R.id.slidingmenu_all_music);
		albumItem = (LinearLayout) view.findViewById(R.id.slidingmenu_album);
		artistItem = (LinearLayout) view.findViewById(R.id.slidingmenu_artist);
		genreItem = (LinearLayout) view.findViewById(R.id.slidingmenu_genre);
		folderItem = (LinearLayout) view.findViewById(R.id.slidingmenu_folder);
		playlistItem = (LinearLayout) view
				.findViewById(R.id.slidingmenu_playlist);
		allMusicItem.setOnClickListener(this);
		albumItem.setOnClickListener(this);
		artistItem.setOnClickListener(this);
		genreItem.setOnClickListener(this);
		folderItem.setOnClickListener(this);
		playlistItem.setOnClickListener(this);
		menuItems = new LinearLayout[] { allMusicItem, albumItem, artistItem,
				genreItem, folderItem, playlistItem };
		// Restores the page saved in preferences, which must fall within menuItems.
		highlightItem(preferences.getSelectedPage());
		view.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
		view.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
		view.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
		view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
		sleepSurplusText = (TextView) view
				.findViewById(R.id.slidingmenu_sleep_surplus_time);
		// Starts the countdown right away so any running timer shows its time; with no future end
		// time the handler shows the close text at once.
		sleepHandler.sendEmptyMessage(0);
		View deskLrcItem = view
				.findViewById(R.id.slidingmenu_desk_lrc);
		deskLrcToggle = (ToggleButton) deskLrcItem
				.findViewById(R.id.slidingmenu_desk_lrc_toggle);
		return view;
	}

	/**
	 * A minute count of 0 stops the timer; any other count sets a new end time, restarts the
	 * countdown and is saved as the default for the dialog.
	 */
	public final void setSleepTimer(final int minute) {
		String sleep;
		// 0 minutes turns the sleep timer off
		if (minute == 0) {
			sleep = getString(R.string.sleep_close);
			preferences.setSleepEndTime(0L);
		} else {
			// For 30 minutes the end time is now plus 30 × 60 000 = 1 800 000 ms.
			preferences.setSleepEndTime((System.currentTimeMillis() + minute * (60 * 1000)));
			sleepHandler.sendEmptyMessage(0);
			preferences.setSleepMinutes(minute);
			sleep = getString(R.string.sleep_mode_tips, minute);
		}
		Toast.makeText(activity, sleep, Toast.LENGTH_SHORT).show();
		// The service receives the same minute count, including 0 when the timer stops.
		MusicPlayService.sendCommand(activity, "opraton_action_sleep", minute);
	}

	@Override
	public final void onDestroy() {
		// Drops the pending tick so the handler no longer updates the text once the fragment is
		// gone.
		sleepHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Shows a tip for the new state and saves it; runs only while the listener is attached in
	 * onResume.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int tips;
		if (isChecked) {
			tips = R.string.desk_lrc_show_tip;
		} else {
			tips = R.string.desk_lrc_dismiss_tip;
		}
		Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
		preferences.setDeskLrcEnabled(isChecked);
	}

	@Override
	public final void onClick(View v) {
		((MainActivity) activity).hideMenu();
		switch (v.getId()) {
		case R.id.slidingmenu_all_music:
			highlightItem(0);
			showPage(0);
			break;
		case R.id.slidingmenu_album:
			highlightItem(1);
			showPage(1);
			break;
		case R.id.slidingmenu_artist:
			highlightItem(2);
			showPage(2);
			break;
		case R.id.slidingmenu_folder:
			highlightItem(4);
			showPage(4);
			break;
		case R.id.slidingmenu_genre:
			highlightItem(3);
			showPage(3);
			break;
		case R.id.slidingmenu_playlist:
			highlightItem(5);
			showPage(5);
			break;
		case R.id.slidingmenu_scan:
			MediaScanService.prepareScan();
			startActivity(new Intent(activity, ScanMusicActivity.class));
			break;
		case R.id.slidingmenu_equalizer:
			EqualizerManager.getInstance().open(activity);
			break;
		case R.id.slidingmenu_sleep:
			// The dialog opens at the last minute count chosen, with this fragment as its target.
			SleepTimeDialog sleepDialog = SleepTimeDialog.newInstance(preferences.getSleepMinutes());
			sleepDialog.setTargetFragment(this, 0);
			sleepDialog.show(getFragmentManager(), "sleep");
			break;
		case R.id.slidingmenu_setting:
			startActivity(new Intent(activity, SettingActivity.class));
			break;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The listener is detached while the saved state is applied, so restoring it neither shows
		// a tip nor saves again; it is attached again afterwards.
		deskLrcToggle.setOnCheckedChangeListener(null);
		deskLrcToggle.setChecked(preferences.isDeskLrcEnabled());
		deskLrcToggle.setOnCheckedChangeListener(this);
	}
}
