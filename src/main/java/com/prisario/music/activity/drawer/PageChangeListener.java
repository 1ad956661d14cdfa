package com.prisario.music.activity.drawer;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

 /**
  * Starts playback of the selected page only when the selection followed a drag.
  */
 final class PageChangeListener implements ViewPager.OnPageChangeListener {

    boolean isDragging;
    final MusicPlayFragment fragment;

    PageChangeListener(MusicPlayFragment fragment) {
        this.fragment = fragment;
        isDragging = false;
    }

    @Override
    public final void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public final void onPageSelected(int i) {
        // Programmatic page changes from the fragment arrive with the flag false, so they do not
        // restart playback.
        if (isDragging) {
            Log.i("FragmentMusicPager", "onPageSelected:" + i);
            MusicPlayService.play(fragment.activity, fragment.app.musicManager.getPlayer().getCurrentSet(), (Music) fragment.pagerAdapter.musics.get(i));
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // Only state 2 sets the flag; states 0 and 1 clear it.
        switch (i) {
            case 0:
                isDragging = false;
                break;
            case 1:
                isDragging = false;
                break;
            case 2:
                isDragging = true;
                break;
        }
    }
}
