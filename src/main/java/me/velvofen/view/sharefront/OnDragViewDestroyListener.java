package me.velvofen.view.sharefront;

/**
 * Told by ShareScrollView to drop the floating drag view once the user scrolls during a drag.
 */
public interface OnDragViewDestroyListener {
    void onDragViewDestroy();
}
