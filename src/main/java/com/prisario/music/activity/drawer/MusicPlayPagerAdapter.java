/*
 * Builds one pager page per song in the fragment's musicList, showing its album art and a lyric
 * view. Each new page loads its lyrics, sets their visibility from the fragment's lyrics setting
 * and registers the LrcView in the fragment's lrcViews under the song's music id. Destroying a
 * page removes that view again, so lrcViews holds entries only for pages that are loaded.
 */
package com.prisario.music.activity.drawer;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageManager;
import com.prisario.music.model.lrc.LrcLoader;
import com.prisario.music.model.lrc.LrcView;

import java.util.List;

import mp3.music.musicproplayer.R;

final class MusicPlayPagerAdapter extends PagerAdapter {

    final MusicPlayFragment fragment;
    List musics;
    LayoutInflater inflater;

    public MusicPlayPagerAdapter(MusicPlayFragment fragment, List musics) {
        super();
        this.fragment = fragment;
        this.musics = musics;
        this.inflater = fragment.activity.getLayoutInflater();
    }

    @Override
    public final int getCount() {
        // A null list counts as zero pages.
        return musics == null ? 0 : musics.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = inflater.inflate(R.layout.music_play_pager_item, null);
        view.setId(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.music_play_pager_item_image);
        ImageManager.getInstance().displayImage(imageView, ((Music) musics.get(position)).getAlbumId(), R.drawable.bg_albumdetail_default, false);
        LrcView lrcView = (LrcView) view.findViewById(R.id.music_play_lrc);
        LrcLoader.load((Music) musics.get(position), lrcView);
        lrcView.setVisibility(fragment.lrcSettings.isShowLrc() ? View.VISIBLE : View.GONE);
        // Keyed by music id, so if a song appeared twice the page built later would replace the
        // earlier one's entry.
        fragment.lrcViews.put(((Music) musics.get(position)).getMusicId(), lrcView);
        // The page view itself is returned as the key object, which isViewFromObject compares by
        // identity.
        viewGroup.addView(view, 0);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        // lrcViews is keyed by music id, so drop this page's lyric view by value
        fragment.lrcViews.values().remove(((View) obj).findViewById(R.id.music_play_lrc));
        viewGroup.removeView(((View) obj));
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

}
