/*
 * Searches the local music set (id -1). The full song list is kept in allMusic, and matches are
 * copied into filteredMusic, which SearchAdapter displays. In normal mode, typing in
 * MainActivity's search field drives onTextChanged, and tapping a song plays it. In widget mode
 * (requestCode 1) no search field is bound, the title bar is shown, and tapping a song adds it to
 * WidgetSelectActivity as a shortcut. onMusicListChanged and run() reload the library list and
 * apply the last keyword again; a row's menu button opens the popup built by showMusicMenu.
 */
package com.prisario.music.activity.drawer;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.WidgetSelectActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.DisplayUtil;
import com.prisario.music.view.CustomEditText;
import com.prisario.music.view.EditBackListener;

import java.util.ArrayList;
import java.util.List;

import mp3.music.musicproplayer.R;

public final class SearchFragment extends BaseFragment2 implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, EditBackListener, Runnable {
	private CustomEditText searchEdit;
	ListView listView;
	private LinearLayout titleLayout;
	private int requestCode;
	private MainActivity mainActivity;

	final boolean isWidgetMode() {
		return this.requestCode == 1;
	}

	MusicSet localMusicSet;
	private SearchAdapter adapter;
	/**
	 * Screen height in pixels, set in onCreateView and used to keep the popup on screen.
	 */
	int screenHeight;
	int popupOffset;
	LayoutInflater inflater;
	private List allMusic;
	/**
	 * Created non-null so the adapter can count rows before any filtering.
	 */
	List filteredMusic = new ArrayList<>();
	/**
	 * Last trimmed, lowercased query; null until the first text change.
	 */
	private String keyword;

	// Shows the item menu next to the anchor, kept above the bottom of the screen.
	static void showMusicMenu(SearchFragment fragment, View anchorView, ListView listView, Music music) {
		int[] anchorPos = new int[2];
		anchorView.getLocationOnScreen(anchorPos);

		View content = fragment.inflater.inflate(R.layout.popupwindow_spinner_tip, null);
		TextView add_list = (TextView) content.findViewById(R.id.spinner_add_list);
		TextView add_ring = (TextView) content.findViewById(R.id.spinner_add_ring);
		TextView delete = (TextView) content.findViewById(R.id.spinner_music_delete);
		TextView remove = (TextView) content.findViewById(R.id.spinner_music_remove);
		TextView remove_all = (TextView) content.findViewById(R.id.spinner_music_remove_all);
		TextView info = (TextView) content.findViewById(R.id.spinner_music_info);
		TextView share = (TextView) content.findViewById(R.id.spinner_music_share);

		// Only the two remove entries are hidden; the other five stay active.
		remove.setVisibility(View.GONE);
		remove_all.setVisibility(View.GONE);

		PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background drawable is needed together with outside touch so that a tap outside the
		// popup closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		// Each entry gets its own listener holding the same popup and song.
		add_list.setOnClickListener(new MusicMenuClickListener(fragment, popupWindow, music));
		add_ring.setOnClickListener(new MusicMenuClickListener(fragment, popupWindow, music));
		delete.setOnClickListener(new MusicMenuClickListener(fragment, popupWindow, music));
		remove.setOnClickListener(new MusicMenuClickListener(fragment, popupWindow, music));
		remove_all.setOnClickListener(new MusicMenuClickListener(fragment, popupWindow, music));
		info.setOnClickListener(new MusicMenuClickListener(fragment, popupWindow, music));
		share.setOnClickListener(new MusicMenuClickListener(fragment, popupWindow, music));

		// Clamps the top: with screenHeight 1920 and popupOffset 180 px (60dp at density 3), an
		// anchor at y 1800 shows at 1740.
		int y = anchorPos[1];
		if(y > fragment.screenHeight - fragment.popupOffset) {
			y = fragment.screenHeight - fragment.popupOffset;
		}

		// With RIGHT gravity, x is measured from the right edge: 10dp plus the list's right
		// padding.
		popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT,
				DisplayUtil.dp2px(fragment.activity, 10.0F) + listView.getPaddingRight(), y);
	}

	protected final void showToast(int resId) {
		Toast.makeText(this.activity, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onEditBack() {
		// In widget mode searchEdit is never bound, so the keyboard is hidden only in normal mode.
		if (this.isWidgetMode()) {
			((WidgetSelectActivity) this.activity).popFragment();
		} else {
			((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
			((MainActivity) this.activity).closeSearch();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.screenHeight = DisplayUtil.getScreenHeight(this.activity.getApplicationContext());
		// 60dp converted to pixels; this is the space kept free below the popup's top.
		this.popupOffset = DisplayUtil.dp2px(this.activity.getBaseContext(), 60f);
		Bundle extras = this.getArguments();
        if(extras != null) {
            this.requestCode = extras.getInt("requestCode", 0);
        }
		// The same set object is passed to play, so playback uses the whole local set.
		this.localMusicSet = new MusicSet(-1);
		this.localMusicSet.setName(this.getString(R.string.local_music));
		View view = inflater.inflate(R.layout.main_fragment_search, null);
		this.titleLayout = ((LinearLayout) view.findViewById(R.id.search_title_layout));
		this.titleLayout.setOnClickListener(this);
		if (!isWidgetMode()) {
			this.mainActivity = (MainActivity) this.activity;
			// The search field belongs to MainActivity; this fragment adds its watcher and back
			// listener on every onCreateView.
			this.searchEdit = (CustomEditText) this.mainActivity.findViewById(
					R.id.main_search_edittext);
			this.searchEdit.addTextChangedListener(this);
			this.searchEdit.setEditBackListener(this);
			this.titleLayout.setVisibility(View.GONE);
		} else {
			this.titleLayout.setVisibility(View.VISIBLE);
		}
		this.listView = (ListView) view.findViewById(R.id.main_search_list);
		this.allMusic = MusicLibrary.getInstance().getMusicList(this.localMusicSet);
		// Starts with every song shown.
		this.filteredMusic.clear();
		this.filteredMusic.addAll(this.allMusic);
		this.adapter = new SearchAdapter(this);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public final void onMusicListChanged(ArrayList list) {
		Log.i("FragmentSearch", "onMusicListChanged");
		this.allMusic = MusicLibrary.getInstance().getMusicList(this.localMusicSet);
		// Runs the filter again with the stored keyword; a null keyword becomes empty input and
		// shows everything.
		onTextChanged(this.keyword == null ? "" : this.keyword, 0, 0, 0);
	}

	@Override
	public final void afterTextChanged(Editable text) { }

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count, int after) { }

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		    case R.id.search_title_layout:
		        if(isWidgetMode()) {
		            ((WidgetSelectActivity) this.activity).popFragment();
		            break;
                }

                ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
		        ((MainActivity) this.activity).closeSearch();
		        break;
		    default: break;
		}
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
	    if(isWidgetMode()) {
	        Music music = adapter.getMusic(position);
			((WidgetSelectActivity) this.activity).addMusicShortcut(music);
			return;
	    }

        ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
	    // position indexes the filtered list, so the tapped song plays, but it plays within the
	    // whole local set.
	    MusicPlayService.play(this.activity, this.localMusicSet, adapter.getMusic(position));
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {
		// "  Love " becomes "love"; a song matches if its lowercased name or artist contains it,
		// so "Lovely Day" matches.
		this.keyword = text.toString().trim().toLowerCase();
		this.filteredMusic.clear();
		if(this.keyword == null || "".equals(this.keyword)) {
			this.filteredMusic.addAll(this.allMusic);
		} else {
			for (Music music : (List<Music>) this.allMusic) {
			    if (!music.getName().toLowerCase().contains(this.keyword) &&
						!music.getArtist().toLowerCase().contains(this.keyword))
			        continue;
			    this.filteredMusic.add(music);
			}
		}

		this.adapter.notifyDataSetChanged();
	}

	@Override
	public final void run() {
		// Repeats the filtering in onTextChanged with the stored keyword without reading new text,
		// then passes the current track to onMusicChanged.
		this.allMusic = MusicLibrary.getInstance().getMusicList(this.localMusicSet);
		this.filteredMusic.clear();
		if (this.keyword == null || "".equals(this.keyword)) {
			this.filteredMusic.addAll(this.allMusic);
		} else {
			for (Music music : (List<Music>) this.allMusic) {
				if (!music.getName().toLowerCase().contains(this.keyword) &&
						!music.getArtist().toLowerCase().contains(this.keyword)) continue;
				this.filteredMusic.add(music);
			}
		}
		this.adapter.notifyDataSetChanged();
		this.onMusicChanged(((MyApplication) this.activity.getApplication()).musicManager.getPlayer().getCurrentMusic());
	}
}
