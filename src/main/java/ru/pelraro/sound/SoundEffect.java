package ru.pelraro.sound;

import android.media.AudioManager;

/**
 * A short interface sound, one of the system's sound effects.
 */
public class SoundEffect {

    private final int mEffectType;

    private SoundEffect(int effectType) {
        mEffectType = effectType;
    }

    public static SoundEffect error() {
        return new SoundEffect(AudioManager.FX_KEYPRESS_INVALID);
    }

    /**
     * The sound of an action that did not complete.
     */
    public static SoundEffect create() {
        return error();
    }

    int getEffectType() {
        return mEffectType;
    }
}
