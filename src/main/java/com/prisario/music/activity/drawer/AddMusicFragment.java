/*
 * Lets the user choose songs from the whole library to add to one music set. onCreateView reads
 * the set and the add-music mode from the arguments, switches MainActivity's title bar to the
 * add-music controls, and loads every library song plus the songs already in the set. selectFlags
 * keeps one selection flag per library song; the header checkbox sets or clears all of them and
 * refreshes the list adapter. Save shows a wait dialog that cannot be cancelled and starts
 * SaveMusicSetTask, while onSaveFinished closes the dialog and refreshes the play queue. The flags
 * survive recreation through the saved instance state.
 */
package com.prisario.music.activity.drawer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.service.MusicPlayService;

import java.util.Arrays;
import java.util.List;

import mp3.music.musicproplayer.R;

public final class AddMusicFragment extends BaseFragment2 implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private MainActivity mainActivity;
	MusicSet musicSet;
	List allMusics;
	List setMusics;
	/**
	 * Indexed like allMusics, one flag per library song; a restored array is kept only if its
	 * length still matches.
	 */
	boolean[] selectFlags;
	ProgressDialog progressDialog;
	boolean isCurrentSet;
	LayoutInflater layoutInflater;
	Handler handler = new Handler();
	private MusicAddAdapter adapter;

	/**
	 * Called when saving is done: closes the wait dialog and refreshes the
	 * play queue if the edited set is the one playing.
	 */
	void onSaveFinished() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (isCurrentSet) {
			MusicPlayService.sendCommand(activity, "opraton_action_update_music_queue", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity = (MainActivity) activity;
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			musicSet = (MusicSet) bundle.getSerializable("set");
			// addMusicMode is stored on MainActivity, so the title-bar changes below act on the
			// shared activity views.
			mainActivity.addMusicMode = bundle.getBoolean("add_music");
		}
		this.layoutInflater = inflater;
		View view = inflater.inflate(R.layout.main_fragment_music_add_tolist, null);

		if (mainActivity.addMusicMode) {
			mainActivity.findViewById(R.id.main_title_search_layout).setVisibility(
					View.GONE);
			mainActivity.findViewById(R.id.main_add_music).setVisibility(View.VISIBLE);

			// showNext runs only while the plain title layout is showing, so reopening this screen
			// does not toggle the switcher back to it.
			if (R.id.main_title_layout == mainActivity.titleSwitcher.getCurrentView()
					.getId()) {
				mainActivity.titleSwitcher.showNext();
			}
		}

		MyApplication application = (MyApplication) activity.getApplication();
		// musicSet is dereferenced here, so the "set" argument is required.
		isCurrentSet = musicSet.equals(application.musicManager.getPlayer().getCurrentSet());

		ListView listView = (ListView) view.findViewById(R.id.music_list);
		allMusics = MusicLibrary.getInstance().getAllMusic();
		setMusics = MusicLibrary.getInstance().getMusicList(musicSet);
		selectFlags = new boolean[allMusics.size()];
		adapter = new MusicAddAdapter(this);
		listView.setAdapter(adapter);

		((TextView) mainActivity.findViewById(R.id.main_info_title))
				.setText(getString(R.string.dlg_add) + " " + musicSet.getName());
		mainActivity.findViewById(R.id.main_info_back).setOnClickListener(this);
		mainActivity.findViewById(R.id.main_info_save).setOnClickListener(this);
		CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.main_info_checkbox);
		checkBox.setOnCheckedChangeListener(this);
		// Sizes are compared only; when the set holds as many songs as the library there is taken
		// to be nothing to add, and select-all is disabled.
		if (setMusics.size() == allMusics.size()) {
			checkBox.setEnabled(false);
		}

		if (savedInstanceState != null) {
			selectFlags = savedInstanceState.getBooleanArray("mSelectFlags");
			// A saved array is reused only if its length equals the library size; for example, 40
			// saved flags for a library now holding 41 songs are dropped and every flag resets to
			// false.
			if (selectFlags != null
					&& selectFlags.length == allMusics.size()) {
				return view;
			}
		}
		selectFlags = new boolean[allMusics.size()];
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (selectFlags != null) {
			outState.putBooleanArray("mSelectFlags", selectFlags);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the header box selects every library song and unchecking clears them all,
		// including songs already in the set.
		Arrays.fill(selectFlags, isChecked);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_info_back:
			((MainActivity) activity).popFragment();
			break;
		case R.id.main_info_save:
			// The dialog is not cancelable, so it stays up until onSaveFinished dismisses it.
			progressDialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
			progressDialog
					.setMessage(getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The task is started only after the dialog is shown, so the wait message is visible
			// before saving begins.
			new SaveMusicSetTask(this).start();
			break;
		}
	}

}
