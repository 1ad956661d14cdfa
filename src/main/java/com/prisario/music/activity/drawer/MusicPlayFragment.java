/*
 * Drives the now-playing screen: a ViewPager of album-art pages with lyrics, the title and artist
 * text, and buttons for lyrics, the equalizer and a popup of song actions. buildPlayList fills
 * musicList from the player's list, shuffled around the current song when shuffle is on. The pager
 * adapter reads that same list, so every rebuild is followed by notifyDataSetChanged and
 * setCurrentItem. Player callbacks for playlist, song, progress and play-index changes keep the
 * pager, the titles and the current song's lyric view in step. lrcViews maps music ids to lyric
 * views that the adapter adds and removes, and each popup item sends its click back through
 * onClick.
 */
package com.prisario.music.activity.drawer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.AddToListDialog;
import com.prisario.music.dialog.DeleteMusicDialog;
import com.prisario.music.dialog.LrcSearchDialog;
import com.prisario.music.dialog.MusicDetailDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.equalizer.EqualizerManager;
import com.prisario.music.model.lrc.LrcLoader;
import com.prisario.music.model.lrc.LrcView;
import com.prisario.music.util.DisplayUtil;
import com.prisario.music.util.LrcSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mp3.music.musicproplayer.R;

public final class MusicPlayFragment extends BaseFragment2 implements View.OnClickListener {

    private TextView titleArtist;
    private TextView titleView;
    private ImageView lrcSearchButton;
    /**
     * Maps a music id to the LrcView of its live pager page; the adapter fills and prunes it, and
     * onDestroyView empties it.
     */
    HashMap lrcViews;

    MyApplication app;
    private PopupWindow morePopup;
    MusicPlayPagerAdapter pagerAdapter;
    private MusicSet currentSet;
    private Music currentMusic;
    LrcSettings lrcSettings;
    private View rootView;
    private List musicList;
    private ViewPager viewPager;
    /**
     * The play mode musicList was last built with; refreshPlayMode rebuilds only when the player's
     * mode differs.
     */
    boolean shuffle;

    public MusicPlayFragment() {
        musicList = new ArrayList();
        shuffle = false;
        lrcViews = new HashMap();
    }

    /**
     * Refills musicList from the player's list and returns the page to show. Shuffle removes
     * entries from the list getPlayList returns. Example: with A,B,C playing B and viewPager.getCurrentItem()
     * at 1, the others might come out as C,A, then B goes back in at 1, giving C,B,A.
     */
    private int buildPlayList() {
        List playList = getPlayer().getPlayList();
        Music music = getPlayer().getCurrentMusic();
        musicList.clear();
        if (shuffle) {
            // The current song is taken out first, so only the other songs go into the random
            // draw.
            playList.remove(music);
            Random random = new Random();
            while (!playList.isEmpty()) {
                // Each pass moves one randomly chosen remaining song, so the loop runs once per
                // song and ends when playList is empty.
                musicList.add(playList.remove(random.nextInt(playList.size())));
            }
            // The current song is reinserted only when its id is positive, at most at the end.
            if (music.getMusicId() > 0) {
                musicList.add(Math.min(viewPager.getCurrentItem(), musicList.size()), music);
            }
            // The page returned is the pager's current item, the same slot the current song was
            // put back into.
            return viewPager.getCurrentItem();
        } else {
            musicList.addAll(playList);
            // indexOf gives -1 when the current song is not in the list, and max turns that into
            // page 0.
            return Math.max(0, musicList.indexOf(music));
        }
    }

    private void dismissMorePopup() {
        if (morePopup != null) {
            morePopup.dismiss();
            morePopup = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        lrcSettings = new LrcSettings(activity);
        app = ((MyApplication) activity.getApplication());
        // Read before the first buildPlayList so the initial list matches the player's mode.
        shuffle = getPlayer().getPlayMode().isShuffle();
        rootView = layoutInflater.inflate(
                R.layout.music_play_fragment_pager, null);
        titleView = (TextView) rootView.findViewById(R.id.music_play_title);
        titleArtist = (TextView) rootView.findViewById(R.id.music_play_title_artist);
        rootView.findViewById(R.id.music_play_lrc_show).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_equalizer).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_more).setOnClickListener(this);

        viewPager = (ViewPager) rootView.findViewById(R.id.music_play_pager);
        // The adapter shares this same musicList, so later rebuilds show up after
        // pagerAdapter.notifyDataSetChanged().
        int index = buildPlayList();
        pagerAdapter = new MusicPlayPagerAdapter(this, musicList);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is attached only after this jump, so the first positioning triggers no
        // onPageSelected and starts no playback.
        viewPager.setCurrentItem(index, false);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        lrcSearchButton = (ImageView) rootView.findViewById(R.id.music_play_lrc_search);
        lrcSearchButton.setOnClickListener(this);
        // The search button follows the saved show-lyrics setting, the same setting that controls
        // each page's lyric view.
        lrcSearchButton.setVisibility(lrcSettings.isShowLrc() ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public final void onPlaylistChanged(ArrayList playList) {
        // The list passed in is not used; buildPlayList reads the player's list again.
        int index = buildPlayList();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public final void onProgressChanged(int progress) {
        // Only the current song's lyric view follows the progress; if its page is not loaded, no
        // entry exists and nothing happens.
        LrcView lrcView = (LrcView) lrcViews.get(currentMusic.getMusicId());
        if (lrcView != null) {
            lrcView.seekTo(progress);
        }
    }

    @Override
    public final void onPlayIndexChanged(int position) {
        // A position of -1 is ignored; any other value reloads the current song's lyrics into its
        // view.
        if (position != -1) {
            LrcView lrcView = (LrcView) lrcViews.get(currentMusic.getMusicId());
            if (lrcView != null) {
                LrcLoader.load(currentMusic, lrcView);
            }
        }
    }

    @Override
    public final void onSongChanged(Music music) {
        currentMusic = music;
        currentSet = getPlayer().getCurrentSet();
        // Jumps without animation; a song missing from musicList gives -1, which ViewPager clamps
        // to the first page.
        viewPager.setCurrentItem(musicList.indexOf(music), false);

        titleView.setText(music.getName());
        titleArtist.setText(music.getArtist());
        // In landscape the title line also shows the artist.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleView.append("-" + music.getArtist());
        }
    }

    public final void refreshPlayMode() {
        boolean newShuffle = getPlayer().getPlayMode().isShuffle();
        // Switching shuffle on reshuffles everything except the current song; switching it off
        // restores the player's order.
        if (shuffle != newShuffle) {
            shuffle = newShuffle;
            int index = buildPlayList();
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.spinner_add_list:
                // Each popup item closes the popup first, then acts on currentMusic.
                dismissMorePopup();
                AddToListDialog addToListDialog = AddToListDialog.newInstance(currentMusic);
                // The target fragment lets the dialog reach this fragment when it finishes.
                addToListDialog.setTargetFragment(this, 0);
                addToListDialog.show(getFragmentManager(), null);
                break;
            case R.id.spinner_music_info:
                dismissMorePopup();
                MusicDetailDialog detailDialog = MusicDetailDialog.newInstance(currentMusic);
                detailDialog.setTargetFragment(this, 0);
                detailDialog.show(getFragmentManager(), null);
                break;
            case R.id.spinner_music_share:
                dismissMorePopup();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(currentMusic.getPath())));
                shareIntent.setType("audio/*");
                activity.startActivity(Intent.createChooser(shareIntent, activity
                        .getApplicationContext().getString(R.string.slidingmenu_share)));
                break;
            case R.id.spinner_music_delete:
                dismissMorePopup();
                DeleteMusicDialog deleteDialog = DeleteMusicDialog.newInstance(currentSet, currentMusic);
                deleteDialog.setTargetFragment(this, 0);
                deleteDialog.show(getFragmentManager(), null);
                break;
            case R.id.music_play_equalizer:
                EqualizerManager.getInstance().open(activity);
                break;
            case R.id.music_play_lrc_show:
                lrcSettings.setShowLrc(!lrcSettings.isShowLrc());
                boolean showLrc = lrcSettings.isShowLrc();
                lrcSearchButton.setVisibility(showLrc ? View.VISIBLE : View.GONE);
                // Lyric views on pages already built are toggled here; pages built later read the
                // setting in instantiateItem.
                for (Object lrcView : lrcViews.values()) {
                    ((LrcView) lrcView).setVisibility(showLrc ? View.VISIBLE : View.GONE);
                }
                break;

            case R.id.music_play_lrc_search:
                LrcSearchDialog lrcSearchDialog = LrcSearchDialog.newInstance(currentMusic);
                lrcSearchDialog.setTargetFragment(this, 0);
                lrcSearchDialog.show(getFragmentManager(), null);
                break;

            case R.id.music_play_more:
                int[] position = new int[2];
                View dragPanel = rootView.findViewById(R.id.drag_panel_layout);
                // The popup is placed relative to the drag panel's on-screen position.
                dragPanel.getLocationOnScreen(position);
                int x = position[0];
                int y = position[1];

                View popupView = activity.getLayoutInflater().inflate(
                        R.layout.main_playlist_popwin_layout, null);
                TextView addListView = (TextView) popupView.findViewById(R.id.spinner_add_list);
                TextView infoView = (TextView) popupView.findViewById(R.id.spinner_music_info);
                TextView shareView = (TextView) popupView.findViewById(R.id.spinner_music_share);
                TextView deleteView = (TextView) popupView.findViewById(R.id.spinner_music_delete);
                // A background drawable is needed for outside touches to dismiss the popup.
                morePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                morePopup.setBackgroundDrawable(new BitmapDrawable());
                morePopup.setOutsideTouchable(true);
                addListView.setOnClickListener(this);
                infoView.setOnClickListener(this);
                shareView.setOnClickListener(this);
                deleteView.setOnClickListener(this);

                // Four items of 45dp each plus a 3dp margin lift the popup above the panel top; at
                // density 2 that is 4*90+6 = 366px, so it is drawn at y - 366.
                int itemHeight = DisplayUtil.dp2px(activity, 45.0f);
                int rotation = 0;
                if (activity != null) {
                    switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                        case Surface.ROTATION_0:
                            rotation = 0;
                            break;
                        case Surface.ROTATION_90:
                            rotation = 90;
                            break;
                        case Surface.ROTATION_180:
                            rotation = 180;
                            break;
                        case Surface.ROTATION_270:
                            rotation = 270;
                            break;
                    }
                }
                int margin = DisplayUtil.dp2px(activity, 3.0f);
                // In landscape the popup is centred horizontally at the top; otherwise it uses
                // right gravity with x as the offset from the right edge.
                if (rotation == 90 || rotation == 270) {
                    morePopup.showAtLocation(dragPanel, Gravity.TOP,
                            0, y - (itemHeight * 4 + margin));
                } else {
                    morePopup.showAtLocation(dragPanel, Gravity.TOP | Gravity.RIGHT, x,
                            y - (itemHeight * 4 + margin));
                }
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the pages whenever the fragment comes back to the foreground.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroyView() {
        // The pages go away with the view, so their lyric views are dropped.
        lrcViews.clear();
        super.onDestroyView();
    }

}
