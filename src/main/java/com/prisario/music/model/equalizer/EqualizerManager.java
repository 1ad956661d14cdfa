package com.prisario.music.model.equalizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.audiofx.Equalizer;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.util.LrcSettings;

import java.util.ArrayList;

import mp3.music.musicproplayer.R;

/**
 * Offers the equalizer presets of res/values (equalizer_names, and five band levels in millibels
 * per preset in equalizer_levels) and sets the chosen one on the player's audio session.
 */
public final class EqualizerManager {
    private static EqualizerManager instance;
    /**
     * The effect in use, kept so it is not collected while the player runs
     */
    private Equalizer equalizer;

    public static EqualizerManager getInstance() {
        // Created on first use and kept for the process.
        if (instance == null)
            instance = new EqualizerManager();
        return instance;
    }

    private EqualizerManager() {
    }

    /**
     * Shows the presets with the stored choice checked; a tap applies the preset, stores it and
     * closes the list.
     */
    public final void open(final Activity activity) {
        final ArrayList<EqualizerEffect> effects = loadEffects(activity.getResources());
        String[] names = new String[effects.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = effects.get(i).name;
        }
        final LrcSettings settings = new LrcSettings(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.equalizer)
                .setSingleChoiceItems(names, settings.getEqualizerId(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EqualizerEffect effect = effects.get(which);
                        apply(activity, effect);
                        // The stored id is a position in equalizer_names, so reordering that array
                        // changes which preset a stored id means.
                        settings.setEqualizerId(effect.effectId);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void apply(Activity activity, EqualizerEffect effect) {
        // A fresh effect each time, on the session the player has now
        if (this.equalizer != null) {
            // The previous effect is released before a new one is made.
            this.equalizer.release();
        }
        int session = ((MyApplication) activity.getApplication()).musicManager.getPlayer().getAudioSessionId();
        // Priority 0 on the session the player has at this moment.
        this.equalizer = new Equalizer(0, session);
        this.equalizer.setEnabled(true);
        int[] levels = {effect.band1, effect.band2, effect.band3, effect.band4, effect.band5};
        for (short band = 0; band < levels.length; band++) {
            // Millibel levels are narrowed to short for bands 0 to 4.
            this.equalizer.setBandLevel(band, (short) levels[band]);
        }
    }

    /**
     * One effect per name; its id is its position in the list.
     */
    private static ArrayList<EqualizerEffect> loadEffects(Resources res) {
        String[] names = res.getStringArray(R.array.equalizer_names);
        int[] levels = res.getIntArray(R.array.equalizer_levels);
        ArrayList<EqualizerEffect> effects = new ArrayList<EqualizerEffect>();
        for (int i = 0; i < names.length; i++) {
            EqualizerEffect effect = new EqualizerEffect();
            effect.name = names[i];
            effect.effectId = i;
            // equalizer_levels needs five values per name; preset 2 reads positions 10 to 14.
            effect.band1 = levels[i * 5];
            effect.band2 = levels[i * 5 + 1];
            effect.band3 = levels[i * 5 + 2];
            effect.band4 = levels[i * 5 + 3];
            effect.band5 = levels[i * 5 + 4];
            effects.add(effect);
        }
        return effects;
    }
}
