/*
 * Shows the built-in sets (favourites, recently played, recently added) with song counts, a
 * new-playlist entry, and a drag-sortable list of user playlists loaded from MusicLibrary. A
 * requestCode argument of 1 selects widget mode, where a chosen set is handed to
 * WidgetSelectActivity as a shortcut; otherwise the set opens in a MusicSetFragment inside
 * MainActivity. onCreateView must run first, because it sets the inflater, labels, views and
 * adapter that the adapter, callbacks and onResume rely on. The playlists field is shared with
 * PlaylistAdapter and is reloaded in onResume and onPlaylistDeleted. Most count labels are written
 * through posted runnables.
 */
package com.prisario.music.activity.drawer;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.WidgetSelectActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.NewPlaylistDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.FormatUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import mp3.music.musicproplayer.R;

public final class PlaylistFragment extends BaseFragment2 implements View.OnClickListener,
		AdapterView.OnItemClickListener, DragSortListView.DropListener {
	private DragSortListView listView;
	private LinearLayout titleLayout;
	/**
	 * 1 means widget mode; stays 0 when the argument is absent.
	 */
	private int requestCode;
	/**
	 * Only decides whether the title bar is hidden.
	 */
	private boolean fromWidget;
	private MainActivity mainActivity;

	final boolean isWidgetMode() {
		return requestCode == 1;
	}

	private PlaylistAdapter adapter; // 播放列表适配器
	LayoutInflater inflater;
	/**
	 * Raw list of MusicSet, read by index in PlaylistAdapter and reordered in place by drop.
	 */
	List playlists; // 播放列表集合
	private TextView myPlaylistCountView, recentlyPlayCountView, recentlyAddCountView, favouriteCountView;
	/**
	 * Starts with a space so that a count such as 12 reads "12" followed by the label.
	 */
	String allMusicLabel;
	private String playlistTitle;
	/**
	 * Used only to delay the count refresh after a track change.
	 */
	private Handler handler = new Handler();

	// Sizes the list to the total height of all its rows.
	private static void setListHeightToContent(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int count = adapter.getCount();
			int totalHeight = 0;
			for (int i = 0; i < count; i++) {
				// Passing no convertView inflates a fresh row each time; measure(0, 0) uses
				// UNSPECIFIED specs, so each row reports its natural height.
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Dividers sit only between rows, so count - 1 of them: 3 rows of 50px with 2px
			// dividers give 150 + 4 = 154. With no rows there is no divider.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, count - 1));
			listView.setLayoutParams(params);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are optional; without them requestCode is 0 and fromWidget is false.
		Bundle extras = this.getArguments();
        if(extras != null) {
            this.requestCode = extras.getInt("requestCode", 0);
            this.fromWidget = extras.getBoolean("isFromWidget", false);
        }
		this.inflater = inflater;
		this.allMusicLabel = " " + this.getString(R.string.des_all_music);
		this.playlistTitle = " " + this.getString(R.string.my_playlist);
		View view = inflater.inflate(R.layout.activity_playlist_layout, null);
		this.titleLayout = ((LinearLayout) view.findViewById(R.id.myplaylist_title_layout));
		view.findViewById(R.id.myplaylist_back).setOnClickListener(this);
		view.findViewById(R.id.myplaylist_recently_play).setOnClickListener(this);
		view.findViewById(R.id.myplaylist_recently_add).setOnClickListener(this);
		view.findViewById(R.id.myplaylist_fravourite).setOnClickListener(this);
		view.findViewById(R.id.myplaylist_foodview).setOnClickListener(this);
		this.myPlaylistCountView = ((TextView) view.findViewById(R.id.myplaylist_myplaylist));
		this.recentlyPlayCountView = ((TextView) view.findViewById(R.id.recently_play_extra));
		this.recentlyAddCountView = ((TextView) view.findViewById(R.id.recently_add_extra));
		this.favouriteCountView = ((TextView) view.findViewById(R.id.fravourite_extra));
		if (this.fromWidget) {
			this.titleLayout.setVisibility(View.GONE);
		}
		// Outside widget mode the host is cast to MainActivity and its title is set; in widget
		// mode mainActivity stays null.
		if (!isWidgetMode()) {
			this.mainActivity = (MainActivity) this.activity;
			((TextView) this.mainActivity.findViewById(R.id.main_title))
					.setText(this.getString(R.string.name_playlist));
		}
		this.listView = (DragSortListView) view.findViewById(R.id.myplaylist_listview);
		// Registers this fragment as the drag-sort listener so a drop calls drop(int, int).
		this.listView.setDropListener(this);
		this.playlists = MusicLibrary.getInstance().getPlaylists(false);
		this.adapter = new PlaylistAdapter(this);
		this.listView.setAdapter(this.adapter);
		// Must follow setAdapter because it measures the adapter's rows; it runs again after a
		// deletion, when the row count changes.
		setListHeightToContent(this.listView);
		this.listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public final void drop(int from, int to) {
		// Removes, then inserts at the target: moving 0 to 2 in [A,B,C] gives [B,C] then [B,C,A];
		// the loop then stores 1-based sorts B=1, C=2, A=3 before the whole list is saved.
		this.playlists.add(to, this.playlists.remove(from));
		for (int index = 0; index < this.playlists.size(); index++) {
			((MusicSet) this.playlists.get(index)).setSort(index + 1);
		}
		MusicLibrary.getInstance().savePlaylists(this.playlists);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onMusicChanged(Music music) {
		super.onMusicChanged(music);
		// Waits 200 ms, then refreshes only the recently-played count.
		this.handler.postDelayed(new RefreshCountsRunnable(this), 200);
	}

	@Override
	public final void onDataChanged() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	public final void onPlaylistDeleted(int deletedSetId) {
		// Reloads the list, so a list that the adapter is still showing is replaced before
		// notifyDataSetChanged runs.
		this.playlists = MusicLibrary.getInstance().getPlaylists(false);
		Log.i("FragmentPlayList", this.playlists.toString());
		MusicSet playingSet = ((MyApplication) this.activity.getApplication()).musicManager.getPlayer().getCurrentSet();
		// If the deleted playlist is the one playing, the player is cleared, its queue is updated
		// and the playing set is reset in the library.
		if (deletedSetId == playingSet.getMusicSetId()) {
			MusicPlayService.sendCommand(this.activity, "music_action_clear", 0);
			MusicPlayService.sendCommand(this.activity, "opraton_action_update_music_queue", 0);
			MusicLibrary.getInstance().resetPlayingSet(playingSet);
		}
		// Set directly rather than posted, and the list is resized because a row has gone.
		this.myPlaylistCountView.setText(this.playlistTitle + " (" + this.playlists.size() + ")");
		this.adapter.notifyDataSetChanged();
		setListHeightToContent(this.listView);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.myplaylist_back :
				((WidgetSelectActivity) this.activity).popFragment();
				break;
			case R.id.myplaylist_fravourite :
				// Built-in sets are identified by id: 1 favourites, -3 recently added, -2 recently
				// played; the same ids are passed to getMusicCount in onResume().
				MusicSet favouriteSet = new MusicSet(1, this.getString(R.string.favorite), 0);
				if (!isWidgetMode()) {
					MusicSetFragment fragment = new MusicSetFragment();
					Bundle arguments = new Bundle();
					arguments.putSerializable("set", favouriteSet);
					fragment.setArguments(arguments);
					((MainActivity) this.activity).showFragment(fragment);
				} else {
					((WidgetSelectActivity) this.activity).addMusicSetShortcut(favouriteSet);
				}
				break;
			case R.id.myplaylist_foodview :
				NewPlaylistDialog newPlaylistDialog = NewPlaylistDialog.newInstance(null);
				// A target fragment lets the dialog reach this fragment through getTargetFragment.
				newPlaylistDialog.setTargetFragment(this, 0);
				newPlaylistDialog.show(getFragmentManager(), null);
				break;
			case R.id.myplaylist_recently_add :
				// Same flow as favourites, using the recently-added id.
				MusicSet recentAddSet = new MusicSet(-3, this.getString(R.string.recent_add), 0);
				if (!isWidgetMode()) {
					MusicSetFragment fragment = new MusicSetFragment();
					Bundle arguments = new Bundle();
					arguments.putSerializable("set", recentAddSet);
					fragment.setArguments(arguments);
					((MainActivity) this.activity).showFragment(fragment);
				} else {
					((WidgetSelectActivity) this.activity).addMusicSetShortcut(recentAddSet);
				}
				break;
			case R.id.myplaylist_recently_play :
				// Same flow as favourites, using the recently-played id.
				MusicSet recentPlaySet = new MusicSet(-2, this.getString(R.string.recent_play), 0);
				if (!isWidgetMode()) {
					MusicSetFragment fragment = new MusicSetFragment();
					Bundle arguments = new Bundle();
					arguments.putSerializable("set", recentPlaySet);
					fragment.setArguments(arguments);
					((MainActivity) this.activity).showFragment(fragment);
				} else {
					((WidgetSelectActivity) this.activity).addMusicSetShortcut(recentPlaySet);
				}
				break;
		}

	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes straight into playlists through the adapter.
		if (isWidgetMode()) {
			((WidgetSelectActivity) this.activity).addMusicSetShortcut(adapter.getPlaylistAt(position));
		} else {
			MusicSetFragment fragment = new MusicSetFragment();
			Bundle arguments = new Bundle();
			arguments.putSerializable("set", adapter.getPlaylistAt(position));
			fragment.setArguments(arguments);
			((MainActivity) this.activity).showFragment(fragment);
		}
	}

	/**
	 * Refreshes only the recently-played count; RefreshCountsRunnable also calls it after a track
	 * change.
	 */
	public final void updateCounts() {
		int recentPlaycount = MusicLibrary.getInstance().getMusicCount(-2);
		setTextLater(this.recentlyPlayCountView, String.valueOf(recentPlaycount) + this.allMusicLabel);
	}

	@Override
	public final void onResume() {
		FormatUtil.start();
		this.updateCounts();
		int recentAddCount = MusicLibrary.getInstance().getMusicCount(-3);
		setTextLater(this.recentlyAddCountView, String.valueOf(recentAddCount) + this.allMusicLabel);
		int favouriteCount = MusicLibrary.getInstance().getMusicCount(1);
		setTextLater(this.favouriteCountView, String.valueOf(favouriteCount) + this.allMusicLabel);
		// Reloaded on each resume so that changes made in other screens appear; the list height is
		// not recomputed here.
		this.playlists = MusicLibrary.getInstance().getPlaylists(false);
		setTextLater(this.myPlaylistCountView, this.playlistTitle + " (" + this.playlists.size()
				+ ")");
		FormatUtil.print("setAllCount");
		this.adapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Posts to the view's message queue, so the text appears on a later UI pass rather than right
	 * away.
	 */
	private void setTextLater(TextView view, String text) {
		view.post(new SetTextRunnable(this, view, text));
	}
}
