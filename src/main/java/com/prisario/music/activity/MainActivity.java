package com.prisario.music.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.drawer.LocalMusicFragment;
import com.prisario.music.activity.drawer.LrcFragment;
import com.prisario.music.activity.drawer.MusicPlayFragment;
import com.prisario.music.activity.drawer.MusicSetFragment;
import com.prisario.music.activity.drawer.PlaylistFragment;
import com.prisario.music.activity.drawer.SearchFragment;
import com.prisario.music.activity.drawer.SlidingMenuFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageManager;
import com.prisario.music.model.player.PlayMode;
import com.prisario.music.model.player.Player;
import com.prisario.music.util.LrcSettings;
import com.prisario.music.view.CustomEditText;

import mp3.music.musicproplayer.R;

/**
 * Main screen: a title bar that switches to the add-songs bar, the page chosen in the drawer menu
 * (pages opened from it stack on the back stack), and a bottom bar for the player screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/** Set ids of the pages 0 to 4: all music, album, artist, genre, folder; 5 is the playlists. */
	private static final int[] PAGE_SET_IDS = { -1, -5, -4, -8, -6 };

	public ViewSwitcher titleSwitcher;
	public boolean addMusicMode;
	private View menuLayout;
	private CustomEditText searchEdit;
	private BaseFragment2 pageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		titleSwitcher = (ViewSwitcher) findViewById(R.id.main_title_switcher);
		menuLayout = findViewById(R.id.main_menu_layout);
		searchEdit = (CustomEditText) findViewById(R.id.main_search_edittext);
		findViewById(R.id.main_menu).setOnClickListener(this);
		findViewById(R.id.main_search).setOnClickListener(this);
		findViewById(R.id.main_now_playing).setOnClickListener(this);
		findViewById(R.id.main_queue).setOnClickListener(this);
		findViewById(R.id.main_lyrics).setOnClickListener(this);
		findViewById(R.id.main_shuffle).setOnClickListener(this);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_menu_layout, new SlidingMenuFragment()).commit();
		selectPage(new LrcSettings(this).getSelectedPage());
		// The blurred cover of the current song, or the default background without one.
		ImageManager.getInstance().displaySkinBackground(getPlayer().getCurrentMusic().getAlbumId(),
				findViewById(R.id.main_layout));
	}

	private Player getPlayer() {
		return ((MyApplication) getApplication()).musicManager.getPlayer();
	}

	/**
	 * Shows page 0 to 5 in place of whatever the page area holds, dropping the pages stacked on
	 * it, and saves it as the page to start on.
	 */
	public void selectPage(int index) {
		Bundle arguments = new Bundle();
		if (index == 5) {
			pageFragment = new PlaylistFragment();
			arguments.putBoolean("isFromWidget", true);
		} else {
			int setId = PAGE_SET_IDS[index];
			pageFragment = new MusicSetFragment();
			// Group pages keep an empty name, which makes them list their groups.
			arguments.putSerializable("set", new MusicSet(setId,
					setId == -1 ? getString(R.string.local_music) : "", 0));
			((TextView) findViewById(R.id.main_title)).setText(MusicSet.getTitleRes(setId));
		}
		pageFragment.setArguments(arguments);
		FragmentManager manager = getSupportFragmentManager();
		manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		manager.beginTransaction().replace(R.id.main_page_layout, pageFragment).commit();
		new LrcSettings(this).setSelectedPage(index);
	}

	public void refreshPage() {
		pageFragment.onDataChanged();
	}

	public void hideMenu() {
		menuLayout.setVisibility(View.GONE);
	}

	public void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_page_layout, fragment).addToBackStack(null).commit();
	}

	/**
	 * Returns to the previous screen; leaving the add-songs screen restores the main title.
	 */
	public void popFragment() {
		if (addMusicMode) {
			addMusicMode = false;
			findViewById(R.id.main_add_music).setVisibility(View.GONE);
			findViewById(R.id.main_title_search_layout).setVisibility(View.VISIBLE);
			titleSwitcher.showPrevious();
		}
		getSupportFragmentManager().popBackStack();
	}

	public void closeSearch() {
		searchEdit.setText("");
		searchEdit.setVisibility(View.GONE);
		popFragment();
	}

	@Override
	public void onBackPressed() {
		if (menuLayout.getVisibility() == View.VISIBLE) {
			hideMenu();
		} else if (searchEdit.getVisibility() == View.VISIBLE) {
			closeSearch();
		} else if (addMusicMode) {
			popFragment();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu:
			menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		case R.id.main_search:
			if (searchEdit.getVisibility() != View.VISIBLE) {
				searchEdit.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				showFragment(new SearchFragment());
			}
			break;
		case R.id.main_now_playing:
			showFragment(new MusicPlayFragment());
			break;
		case R.id.main_queue:
			showFragment(new LocalMusicFragment());
			break;
		case R.id.main_lyrics:
			showFragment(new LrcFragment());
			break;
		case R.id.main_shuffle:
			Player player = getPlayer();
			player.setPlayMode(player.getPlayMode().isShuffle() ? PlayMode.ORDER : PlayMode.SHUFFLE);
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_page_layout);
			if (shown instanceof MusicPlayFragment) {
				((MusicPlayFragment) shown).refreshPlayMode();
			}
			break;
		}
	}
}
