/*
 * Receives row moves and swipes from ItemSwipeCallback as adapter positions.
 */
package me.velvofen.touch;

public interface ItemTouchListener {
    void onItemMove(int fromPosition, int toPosition);

    void onItemSwiped(int position);
}
