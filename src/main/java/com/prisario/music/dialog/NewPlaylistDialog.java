/*
 * One dialog serves both to create a playlist and to rename one. A MusicSet passed to newInstance
 * switches it to rename mode; without one it creates. On OK, the trimmed name is rejected if it is
 * empty or if any existing playlist already has it. MusicLibrary then either updates the renamed
 * set or creates a new one, and the target fragment is told the resulting set id. The type of the
 * target fragment, which the caller sets, decides which callback runs.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.drawer.PlaylistFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;

import java.util.List;

import mp3.music.musicproplayer.R;

public final class NewPlaylistDialog extends BaseFragment implements View.OnClickListener {
    private EditText editText;
    private MusicSet playlist;

    /**
     * A null playlist leaves the arguments unset, and onCreateView reads that as create mode.
     */
    public static NewPlaylistDialog newInstance(MusicSet playlist) {
        NewPlaylistDialog dialogNewPlayList = new NewPlaylistDialog();
        if (playlist != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("set", playlist);
            dialogNewPlayList.setArguments(bundle);
        }
        return dialogNewPlayList;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.playlist = (MusicSet) getArguments().getSerializable("set");
        }
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.editText = (EditText) view.findViewById(R.id.new_playlist_edittext);
        // Rename mode swaps the title, fills in the current name and puts the cursor after its
        // last character.
        if (this.playlist != null) {
            ((TextView) view.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            this.editText.setText(this.playlist.getName());
            this.editText.setSelection(this.playlist.getName().length());
        }
        return view;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                // Trimmed, so "  Rock " and "Rock" count as the same name.
                String name = this.editText.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.equize_edit_input_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A linear scan with an exact, case-sensitive match, so "rock" does not clash with
                // "Rock".
                List<MusicSet> lists = MusicLibrary.getInstance().getPlaylists(false);
                int i = 0;
                boolean exist = false;
                while (i < lists.size()) {
                    if (lists.get(i).getName().equals(name)) {
                        exist = true;
                        break;
                    }
                    i++;
                }
                if (exist) {
                    Toast.makeText(getActivity(), R.string.create_playlist_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rename changes the passed-in set in place before persisting it. Create replaces
                // the field with whatever set MusicLibrary returns, and that set's id is the one
                // logged and reported below.
                if (this.playlist != null) {
                    this.playlist.setName(name);
                    MusicLibrary.getInstance().updatePlaylist(this.playlist);
                } else {
                    this.playlist = MusicLibrary.getInstance().createPlaylist(name);
                }
                Log.i("DialogNewPlayList", "createlist: set = " + this.playlist.toString());
                // Dispatch depends on the target's type. An AddToListDialog gets
                // onPlaylistCreated, a PlaylistFragment gets onPlaylistDeleted with the id, and
                // any other target, null included, gets no callback.
                Fragment f = getTargetFragment();
                if (f instanceof AddToListDialog) {
                    ((AddToListDialog) f).onPlaylistCreated(this.playlist.getMusicSetId());
                } else if (!(f instanceof PlaylistOperationDialog) && f instanceof PlaylistFragment) {
                    ((PlaylistFragment) f).onPlaylistDeleted(this.playlist.getMusicSetId());
                }
                // Reached only after success; a failed check returns early and leaves the dialog
                // open for another try.
                dismiss();
                return;
            case R.id.dialog_button_cancel:
                dismiss();
                return;
            default:
                return;
        }
    }
}
