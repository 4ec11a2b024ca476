package me.velvofen.util;

/**
 * Told when the data a screen shows has changed and should be drawn again.
 */
public interface DataChangeListener {
    void onDataChanged();
}
