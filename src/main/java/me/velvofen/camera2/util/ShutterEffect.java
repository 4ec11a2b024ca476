/*
 * Loads the shutter click once when built, so each later play call sounds it without loading
 * first.
 */
package me.velvofen.camera2.util;

import android.media.MediaActionSound;

/**
 * The system's shutter click.
 */
public class ShutterEffect {
    private final MediaActionSound sound = new MediaActionSound();

    public ShutterEffect() {
        sound.load(MediaActionSound.SHUTTER_CLICK);
    }

    public void play() {
        sound.play(MediaActionSound.SHUTTER_CLICK);
    }
}
