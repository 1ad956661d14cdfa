/*
 * Fills three fields from the song, and on OK trims them, refuses an empty name and writes the
 * title, artist and album tags with jaudiotagger. Only after the file is committed are the Music
 * object, the library row and the player's queue updated. Cancel and a successful save dismiss the
 * dialog; a refusal or a failed write leaves it open.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.db.MusicLibrary;
import com.prisario.music.service.MusicPlayService;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import mp3.music.musicproplayer.R;

/**
 * Tag editor for the song in the "music" argument: writes name, artist and album into the
 * file's tags, then into the library.
 */
public final class EditMusicDialog extends BaseFragment implements View.OnClickListener {
    private Music music;
    private EditText nameText;
    private EditText artistText;
    private EditText albumText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.music = (Music) getArguments().getSerializable("music");
        View view = inflater.inflate(R.layout.dialog_edit_music, null);
        this.nameText = (EditText) view.findViewById(R.id.edit_music_name);
        this.artistText = (EditText) view.findViewById(R.id.edit_music_artist);
        this.albumText = (EditText) view.findViewById(R.id.edit_music_album);
        this.nameText.setText(this.music.getName());
        this.artistText.setText(this.music.getArtist());
        this.albumText.setText(this.music.getAlbum());
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // Trimmed, so a name of only spaces counts as empty; artist and album may be left
            // empty.
            String name = this.nameText.getText().toString().trim();
            String artist = this.artistText.getText().toString().trim();
            String album = this.albumText.getText().toString().trim();
            // The dialog stays open after a refusal so the user can fix the name or cancel.
            if (name.isEmpty()) {
                Toast.makeText(getActivity(), R.string.edit_music_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(this.music.getPath());
            try {
                AudioFile audioFile = AudioFileIO.read(file);
                // A file without a tag gets the default tag for its format, so the fields can
                // still be written.
                Tag tag = audioFile.getTagOrCreateAndSetDefault();
                tag.setField(FieldKey.TITLE, name);
                tag.setField(FieldKey.ARTIST, artist);
                tag.setField(FieldKey.ALBUM, album);
                // commit writes the tag into the file; an exception from it or from read lands in
                // the catch below.
                audioFile.commit();
            } catch (Exception e) {
                // Unreadable or read-only file: neither the song nor the library changes.
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.edit_music_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // The song object changes only after the file write succeeded, so the library stays in
            // line with the file's tags.
            this.music.setName(name);
            this.music.setArtist(artist);
            this.music.setAlbum(album);
            // Rewriting tags can change the file's length, so the stored size is read again from
            // disk.
            this.music.setSize(file.length());
            MusicLibrary.getInstance().updateMusic(this.music);
            // The same command the scan screen sends, so the player reloads its queue with the new
            // names.
            MusicPlayService.sendCommand(getActivity(), "opraton_action_update_music_queue", 0);
        }
        // Reached on cancel and after a successful save.
        dismiss();
    }
}
