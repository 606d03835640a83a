package com.zalladex.grammarlib.lib;

import android.media.AudioAttributes;
import android.media.SoundPool;

import com.zalladex.grammarlib.AppLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the app's short sounds (raw resources) through one SoundPool.
 */
public class SoundPoolPlayer {
    private static SoundPoolPlayer instance;
    /** Raw resources to preload; this app ships none. */
    private static final int[] SOUNDS = {};
    private SoundPool soundPool;
    private final Map<Integer, Integer> loaded = new HashMap<>();

    public static synchronized SoundPoolPlayer getInstance() {
        if (instance == null) instance = new SoundPoolPlayer();
        return instance;
    }

    /**
     * Creates the pool and loads every sound, so a later play does not wait for loading.
     */
    public synchronized void preLoadAll() {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(2)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                    .build();
        }
        for (int res : SOUNDS) {
            if (!loaded.containsKey(res)) loaded.put(res, soundPool.load(AppLib.getContext(), res, 1));
        }
    }
}
