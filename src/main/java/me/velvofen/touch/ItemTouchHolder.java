/*
 * Callbacks a row holder receives when it is picked up and dropped.
 */
package me.velvofen.touch;

public interface ItemTouchHolder {
    void onItemSelected();

    void onItemClear();
}
