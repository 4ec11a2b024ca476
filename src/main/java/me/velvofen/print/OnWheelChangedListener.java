package me.velvofen.print;

/**
 * Told each time a WheelView's current item changes, while scrolling or through setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
