/*
 * Each bound search row gets one of these. A tap opens the song popup for that row's song, placed
 * next to the row's menu button.
 */
package com.prisario.music.activity.drawer;

import android.view.View;

import com.prisario.music.entity.Music;

final class SearchItemMenuListener implements View.OnClickListener {
    final SearchAdapter adapter;
    private final View anchorView;
    private final Music music;

    SearchItemMenuListener(SearchAdapter adapter, View anchorView, Music music) {
        this.adapter = adapter;
        this.anchorView = anchorView;
        this.music = music;
    }

    @Override
    public final void onClick(View view) {
        // Hands over the list so the popup can add its right padding to the x offset.
        SearchFragment.showMusicMenu(adapter.fragment, this.anchorView, adapter.fragment.listView, this.music);
    }
}
