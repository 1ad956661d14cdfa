package com.prisario.music.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.service.MusicPlayService;

import java.io.File;

import mp3.music.musicproplayer.R;

/**
 * Asks before deleting a song's file and its library row, which takes it out of every list.
 */
public final class DeleteMusicDialog extends BaseFragment implements View.OnClickListener {
    private Music music;

    /**
     * The set is the list the song was picked from; the song leaves every list, so it is not kept.
     */
    public static DeleteMusicDialog newInstance(MusicSet set, Music music) {
        DeleteMusicDialog dialog = new DeleteMusicDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.music = (Music) getArguments().getSerializable("music");
        View view = inflater.inflate(R.layout.dialog_delete_music, null);
        ((TextView) view.findViewById(R.id.delete_music_message)).setText(getString(R.string.delete_music_message, this.music.getName()));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            new File(this.music.getPath()).delete();
            MusicLibrary.getInstance().deleteMusic(this.music);
            MusicPlayService.sendCommand(getActivity(), "opraton_action_update_music_queue", 0);
            // An opener that is a Runnable reloads its list, e.g. the search results.
            Fragment target = getTargetFragment();
            if (target instanceof Runnable) {
                ((Runnable) target).run();
            }
        }
        dismiss();
    }
}
