package ru.pelraro.sound;

import android.content.Context;
import android.media.AudioManager;

/**
 * Plays the interface sounds through the system, which leaves them out when its sound effects
 * are switched off.
 */
public class SoundService {

    private final AudioManager mAudioManager;

    private SoundService(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static SoundService from(Context context) {
        return new SoundService(context);
    }

    public static SoundService getInstance(Context context) {
        return from(context);
    }

    public void play(SoundEffect effect) {
        mAudioManager.playSoundEffect(effect.getEffectType());
    }
}
