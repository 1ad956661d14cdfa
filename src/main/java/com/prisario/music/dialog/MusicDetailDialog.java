/*
 * Shows a read-only summary of one track and, when OK is pressed, hands the same track on to an
 * edit dialog. newInstance packs the Music into the argument bundle, and onCreateView unpacks it
 * and fills six text views from it. onClick dismisses the dialog for either button and, for OK
 * only, opens EditMusicDialog with the track under the same "music" key. The caller must set a
 * target fragment before OK is pressed, because the edit dialog is shown through that fragment's
 * manager.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.util.FormatUtil;

import mp3.music.musicproplayer.R;

public final class MusicDetailDialog extends BaseFragment implements View.OnClickListener {
    private Music music;

    /**
     * The key "music" must match the one onCreateView reads back. Passing the track through
     * arguments lets the framework restore it when it recreates the fragment.
     */
    public static MusicDetailDialog newInstance(Music music) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // If there are no arguments, music stays null and the first setText below dereferences
            // it. newInstance is the way shown to supply the track.
            this.music = (Music) getArguments().getSerializable("music");
        }
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // any container.
        View detailView = inflater.inflate(R.layout.dialog_music_detail, null);
        ((TextView) detailView.findViewById(R.id.tv_music_detail_name)).setText(this.music.getName());
        ((TextView) detailView.findViewById(R.id.tv_music_detail_album)).setText(this.music.getAlbum());
        ((TextView) detailView.findViewById(R.id.tv_music_detail_artist)).setText(this.music.getArtist());
        ((TextView) detailView.findViewById(R.id.tv_music_detail_duration)).setText(FormatUtil.formatDuration(this.music.getDuration()));
        ((TextView) detailView.findViewById(R.id.tv_music_detail_size)).setText(FormatUtil.formatSize(this.music.getSize()));
        ((TextView) detailView.findViewById(R.id.tv_music_detail_path)).setText(this.music.getPath());
        // OK and cancel share this listener, and onClick tells them apart by view id.
        detailView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        detailView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return detailView;
    }

    @Override
    public final void onClick(View v) {
        // Runs for either button; cancel does nothing more than this.
        dismiss();
        if (v.getId() == R.id.dialog_button_ok) {
            EditMusicDialog editID3Dialog = new EditMusicDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("music", this.music);
            editID3Dialog.setArguments(bundle);
            // Shown through the opener's fragment manager, since this dialog has already been
            // dismissed.
            editID3Dialog.show(getTargetFragment().getFragmentManager(), null);
        }
    }
}
