package me.velvofen.presenter;

/**
 * Playback operations a player view exposes to its controller.
 */
public interface PlaybackControls {
    void showControls();

    void hideControls();

    void play();

    void pause();

    boolean isPlaying();

    void toggle();

    void seekTo(int pos);

    void release();

    int getPosition();

    void prepare();

    void resetPlayer();

    void onError();
}
