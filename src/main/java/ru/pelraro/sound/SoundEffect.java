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

    int getEffectType() {
        return mEffectType;
    }
}
