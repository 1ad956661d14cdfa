package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MediaScanService;
import com.prisario.music.service.MusicPlayService;

import mp3.music.musicproplayer.R;

/**
 * Starts the scan and shows how many songs it has stored, then the total; when it is done the
 * player reloads its queue so open lists show the new songs.
 */
public class ScanMusicActivity extends BaseActivity implements Runnable {
	private TextView countView;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_music);
		countView = (TextView) findViewById(R.id.scan_count);
		startService(new Intent(this, MediaScanService.class));
		handler.post(this);
	}

	@Override
	public void run() {
		int count = MediaScanService.getScanCount();
		if (MediaScanService.isScanFinished()) {
			countView.setText(getString(R.string.scan_finished, count));
			MusicPlayService.sendCommand(this, "opraton_action_update_music_queue", 0);
		} else {
			countView.setText(getString(R.string.scan_running, count));
			handler.postDelayed(this, 200);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(this);
		super.onDestroy();
	}
}
