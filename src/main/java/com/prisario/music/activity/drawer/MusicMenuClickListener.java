/*
 * Built for each row from the search fragment, its popup and the row's song. Each tap dismisses
 * the popup first, then dispatches on the clicked view's id: add to a list, set as ringtone,
 * delete, show details or share. The dialogs are shown with the fragment's manager so they belong
 * to the search screen.
 */
package com.prisario.music.activity.drawer;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.prisario.music.dialog.AddToListDialog;
import com.prisario.music.dialog.DeleteMusicDialog;
import com.prisario.music.dialog.MusicDetailDialog;
import com.prisario.music.entity.Music;

import java.io.File;

import mp3.music.musicproplayer.R;

/**
 * One entry of a search row's menu: closes the popup, then acts on the row's song.
 */
public final class MusicMenuClickListener implements View.OnClickListener {
	private final SearchFragment fragment;
	private final PopupWindow popupWindow;
	private final Music music;

	public MusicMenuClickListener(SearchFragment fragment, PopupWindow popupWindow, Music music) {
		this.fragment = fragment;
		this.popupWindow = popupWindow;
		this.music = music;
	}

	@Override
	public final void onClick(View v) {
		popupWindow.dismiss();
		// Uri.fromFile gives a file URI for the song's path; the ringtone and share entries use
		// it.
		Uri uri = Uri.fromFile(new File(music.getPath()));
		switch (v.getId()) {
		case R.id.spinner_add_list:
			AddToListDialog.newInstance(music).show(fragment.getFragmentManager(), null);
			break;
		case R.id.spinner_add_ring:
			// Writes the system default ringtone, which on the platform needs the write-settings
			// permission.
			RingtoneManager.setActualDefaultRingtoneUri(fragment.activity,
					RingtoneManager.TYPE_RINGTONE, uri);
			fragment.showToast(R.string.ringtone_set);
			break;
		case R.id.spinner_music_delete:
			DeleteMusicDialog deleteDialog = DeleteMusicDialog.newInstance(fragment.localMusicSet, music);
			// With the fragment as target, the dialog runs it after deleting if it is a Runnable,
			// so the results can reload.
			deleteDialog.setTargetFragment(fragment, 0);
			deleteDialog.show(fragment.getFragmentManager(), null);
			break;
		case R.id.spinner_music_info:
			// The detail dialog opens the tag editor through its target.
			MusicDetailDialog detailDialog = MusicDetailDialog.newInstance(music);
			detailDialog.setTargetFragment(fragment, 0);
			detailDialog.show(fragment.getFragmentManager(), null);
			break;
		case R.id.spinner_music_share:
			// ACTION_SEND with the file as EXTRA_STREAM and an audio MIME type; the chooser lets
			// the user pick the receiving app each time.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("audio/*");
			fragment.activity.startActivity(Intent.createChooser(intent,
					fragment.getString(R.string.slidingmenu_share)));
			break;
		}
	}
}
