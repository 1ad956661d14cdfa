/*
 * Lets the user look for a lyrics file for one song by a keyword, prefilled with the song's name,
 * and walks external storage for the first .lrc file whose name holds it. It copies that file to
 * the path LrcLoader.lrcFile gives for the song, then has the fragment that opened the dialog
 * reload. The Music travels in the arguments bundle: newInstance stores it and onCreateView reads
 * it back, so onClick relies on onCreateView having run first.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.drawer.LrcFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcLoader;
import com.prisario.music.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

import mp3.music.musicproplayer.R;

/**
 * Finds lyrics for a song on external storage by a keyword (the song's name to start with) and
 * copies them beside the song, where LrcLoader reads them.
 */
public final class LrcSearchDialog extends BaseFragment implements View.OnClickListener {
    private Music music;
    private EditText keywordText;

    /**
     * The Music goes into the arguments under "music" so it outlives a recreated fragment;
     * onCreateView reads it back with the same key.
     */
    public static LrcSearchDialog newInstance(Music music) {
        LrcSearchDialog dialog = new LrcSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.music = (Music) getArguments().getSerializable("music");
        View view = inflater.inflate(R.layout.dialog_lrc_search, null);
        this.keywordText = (EditText) view.findViewById(R.id.lrc_search_keyword);
        this.keywordText.setText(this.music.getName());
        // Both buttons share onClick, which tells them apart by view id; any id other than OK just
        // dismisses.
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            String keyword = this.keywordText.getText().toString().trim();
            // A keyword that is blank after trimming only shows a toast and returns, so the dialog
            // stays open for another try.
            if (keyword.isEmpty()) {
                Toast.makeText(getActivity(), R.string.lrc_search_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // The keyword is lowercased with the default locale, as find lowercases each file
            // name, so the match ignores case: "Hello" matches "My_hello.LRC".
            File found = find(Environment.getExternalStorageDirectory(), keyword.toLowerCase(Locale.getDefault()));
            if (found == null) {
                Toast.makeText(getActivity(), R.string.lrc_search_none, Toast.LENGTH_SHORT).show();
                return;
            }
            File target = LrcLoader.lrcFile(this.music);
            // The song's own lyrics file may be the match; copying it onto itself would empty it.
            if (!found.equals(target) && !copy(found, target)) {
                Toast.makeText(getActivity(), R.string.lrc_search_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // A LrcFragment opener reloads its lyrics, any other BaseFragment2 gets
            // onPlayIndexChanged(0), and any other opener is left as it is.
            Fragment opener = getTargetFragment();
            if (opener instanceof LrcFragment) {
                ((LrcFragment) opener).refreshLrc();
            } else if (opener instanceof BaseFragment2) {
                ((BaseFragment2) opener).onPlayIndexChanged(0);
            }
        }
        // Cancel and a successful OK end here; every failure branch above returns first and leaves
        // the dialog open.
        dismiss();
    }

    /**
     * Depth first, in name order: the first .lrc file whose name holds the keyword.
     */
    private static File find(File dir, String keyword) {
        // listFiles gives null when the directory can't be listed, so that branch counts as having
        // no match.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        // Sorting by path fixes the walk order, and a folder is searched as soon as it is met, so
        // /a/x/song.lrc wins over /b/song.lrc.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.getDefault());
            if (file.isDirectory()) {
                File found = find(file, keyword);
                if (found != null) {
                    return found;
                }
            } else if (name.endsWith(".lrc") && name.contains(keyword)) {
                return file;
            }
        }
        return null;
    }

    private static boolean copy(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // Opening the target creates it or cuts it to zero length before any byte is read,
            // which is why a file is never copied onto itself.
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int count;
            // read gives -1 at the end of the file; only the count bytes it filled are written.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on every path, including after an exception.
            StreamUtil.close(in);
            StreamUtil.close(out);
        }
    }
}
