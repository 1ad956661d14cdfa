/*
 * Turns a page change in the play screen's pager into playback of that page's song. It tracks the
 * pager's scroll state, and only a page selected while the state is settling makes
 * MusicPlayService play the song at that position in the player's current set. A selection made in
 * any other state plays nothing.
 */
package com.prisario.music.activity.drawer;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

 final class PageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * True only while the scroll state is settling.
     */
    boolean isDragging;
    final MusicPlayFragment fragment;

    PageChangeListener(MusicPlayFragment fragment) {
        this.fragment = fragment;
        isDragging = false;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        if (isDragging) {
            Log.i("FragmentMusicPager", "onPageSelected:" + position);
            // Plays the song at the selected position in the adapter's list, using the set the
            // player currently has.
            MusicPlayService.play(fragment.activity, fragment.app.musicManager.getPlayer().getCurrentSet(), (Music) fragment.pagerAdapter.musics.get(position));
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Only settling sets the flag; idle and dragging clear it.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                isDragging = false;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                isDragging = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                isDragging = true;
                break;
        }
    }
}
