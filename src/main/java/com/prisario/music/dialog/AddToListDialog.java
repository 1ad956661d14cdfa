package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.db.MusicLibrary;

import java.util.ArrayList;

import mp3.music.musicproplayer.R;

/**
 * Adds one song to favourites or to one of the user's playlists, or to a playlist made here
 * through NewPlaylistDialog.
 */
public final class AddToListDialog extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Music music;
    private ArrayList<MusicSet> playlists;

    public static AddToListDialog newInstance(Music music) {
        AddToListDialog dialog = new AddToListDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.music = (Music) getArguments().getSerializable("music");
        View view = inflater.inflate(R.layout.dialog_add_to_list, null);
        // Favourites come first, then the user's playlists in their sort order.
        this.playlists = MusicLibrary.getInstance().getPlaylists(true);
        ArrayList<String> names = new ArrayList<String>();
        for (MusicSet set : this.playlists) {
            names.add(set.getName());
        }
        ListView listView = (ListView) view.findViewById(R.id.add_to_list_listview);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_add_to_list_item, names));
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.add_to_list_new).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        addTo(this.playlists.get(position).getMusicSetId());
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.add_to_list_new) {
            // This dialog stays open underneath; the new dialog calls back onPlaylistCreated.
            NewPlaylistDialog dialog = NewPlaylistDialog.newInstance(null);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), null);
        } else {
            dismiss();
        }
    }

    /**
     * Called by NewPlaylistDialog with the id of the playlist it made.
     */
    public void onPlaylistCreated(int setId) {
        addTo(setId);
    }

    /**
     * A song already in the list is not added again; either way a toast tells what happened.
     */
    private void addTo(int setId) {
        boolean added = MusicLibrary.getInstance().addToPlaylist(setId, this.music);
        Toast.makeText(getActivity(), added ? R.string.add_to_list_done : R.string.add_to_list_exists, Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
