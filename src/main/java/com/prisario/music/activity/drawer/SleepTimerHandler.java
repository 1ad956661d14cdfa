/*
 * Counts down the sleep timer on the menu's text view. Each message computes the seconds left from
 * the end time stored in preferences and reschedules itself one second later until none remain,
 * then shows the close text.
 */
package com.prisario.music.activity.drawer;

import android.os.Handler;
import android.os.Message;

import com.prisario.music.util.FormatUtil;

import mp3.music.musicproplayer.R;

final class SleepTimerHandler extends Handler {
	final SlidingMenuFragment owner;

	SleepTimerHandler(SlidingMenuFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		long secondsLeft = (owner.preferences
				.getSleepEndTime() - System
				.currentTimeMillis()) / 1000L;
		// An end time 90 500 ms ahead gives 90 seconds; an end time already passed, such as 0 for
		// a stopped timer, goes straight to the close text.
		if (secondsLeft > 0L) {
			owner.sleepSurplusText.setText(FormatUtil
					.formatTime(secondsLeft));
			sendEmptyMessageDelayed(0, 1000L);
			return;
		}
		owner.sleepSurplusText
				.setText(R.string.close);
	}
}
