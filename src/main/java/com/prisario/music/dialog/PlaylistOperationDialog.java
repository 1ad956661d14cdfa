/*
 * Offers rename and delete for one playlist. Rename closes this dialog and opens NewPlaylistDialog
 * in rename mode, passing on the same target fragment so that the result reaches the original
 * opener. Delete removes the set through MusicLibrary and reports its id to the target. The caller
 * must set a target fragment, since both actions reach it through getTargetFragment.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.drawer.PlaylistFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;

import mp3.music.musicproplayer.R;

public final class PlaylistOperationDialog extends BaseFragment implements View.OnClickListener {
    private MusicSet playlist;

    /**
     * A null playlist leaves no arguments, so playlist stays null in onCreateView.
     */
    public static PlaylistOperationDialog newInstance(MusicSet playlist) {
        PlaylistOperationDialog dialog = new PlaylistOperationDialog();
        if (playlist != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("set", playlist);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.playlist = (MusicSet) getArguments().getSerializable("set");
        }
        // Both rows route to onClick, which switches on the clicked view's id.
        View operationView = inflater.inflate(R.layout.dialog_playlist_opration, null);
        View rename = operationView.findViewById(R.id.playlist_opration_rename);
        View delete = operationView.findViewById(R.id.playlist_opration_delete);
        rename.setOnClickListener(this);
        delete.setOnClickListener(this);
        return operationView;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.playlist_opration_rename:
                // Closed first; the rename dialog is then shown through the target's fragment
                // manager rather than through this closed dialog's own manager.
                dismiss();
                NewPlaylistDialog renameDialog = NewPlaylistDialog.newInstance(this.playlist);
                // Forwarding the target makes NewPlaylistDialog call back the original fragment
                // instead of this dialog.
                renameDialog.setTargetFragment(getTargetFragment(), 0);
                renameDialog.show(getTargetFragment().getFragmentManager(), null);
                return;
            case R.id.playlist_opration_delete:
                // The id reported afterwards comes from the set object still held here, which the
                // deletion call is given first.
                dismiss();
                // Assumes the target is a PlaylistFragment; any other caller gets a ClassCastException
                // after the playlist is already deleted.
                MusicLibrary.getInstance().deletePlaylist(this.playlist);
                ((PlaylistFragment) getTargetFragment()).onPlaylistDeleted(this.playlist.getMusicSetId());
                return;
            default:
                return;
        }
    }
}
