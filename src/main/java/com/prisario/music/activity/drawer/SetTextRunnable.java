/*
 * Carries a TextView and its text so that PlaylistFragment.setTextLater can apply the text when
 * the view's posted queue runs it.
 */
package com.prisario.music.activity.drawer;

import android.widget.TextView;

final class SetTextRunnable implements Runnable {
	final PlaylistFragment fragment;
	private final TextView textView;
	private final String text;

	SetTextRunnable(PlaylistFragment fragment, TextView textView, String text) {
		this.fragment = fragment;
		this.textView = textView;
		this.text = text;
	}

	@Override
	public final void run() {
		this.textView.setText(this.text);
	}
}
