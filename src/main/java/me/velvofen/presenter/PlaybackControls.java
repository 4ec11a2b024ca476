package me.velvofen.presenter;

/**
 * The browser's bars, touch tips and pager system UI, as BrowserTouchTips drives them.
 */
public interface PlaybackControls {
    void hideBars();

    void showBars();

    void slideBarsIn();

    void slideBarsOut();

    boolean isBottomBarVisible();

    void showPhotoTools();

    void setPagerSystemUiVisibility(int visibility);

    void hidePhotoTools();

    int getPagerSystemUiVisibility();

    void showTouchTips();

    void hideTouchTips();

    void clearTouchTips();
}
