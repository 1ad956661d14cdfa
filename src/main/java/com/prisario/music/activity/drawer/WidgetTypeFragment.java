/*
 * Lets the user pick a song or a playlist for a new shortcut: either button opens SearchFragment
 * or PlaylistFragment with requestCode 1 in its arguments, shown through WidgetSelectActivity's
 * showFragment.
 */
package com.prisario.music.activity.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.WidgetSelectActivity;
import com.prisario.music.activity.base.BaseFragment2;

import mp3.music.musicproplayer.R;

/**
 * First step of the shortcut picker: a song or a playlist.
 */
public final class WidgetTypeFragment extends BaseFragment2 implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_widget_type, null);
		view.findViewById(R.id.widget_type_song).setOnClickListener(this);
		view.findViewById(R.id.widget_type_playlist).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the two type buttons have this listener, so any id other than the song button means
		// playlists.
		Fragment fragment = v.getId() == R.id.widget_type_song ? new SearchFragment()
				: new PlaylistFragment();
		// requestCode 1 is widget mode: a tap makes a shortcut.
		Bundle arguments = new Bundle();
		arguments.putInt("requestCode", 1);
		fragment.setArguments(arguments);
		((WidgetSelectActivity) activity).showFragment(fragment);
	}
}
