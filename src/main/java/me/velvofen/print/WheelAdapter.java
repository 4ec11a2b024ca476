/*
 * Contract the option wheels read: an item count, the label at an index, and a maximum label
 * length.
 */
package me.velvofen.print;

public interface WheelAdapter {
    public int getItemsCount();

    public String getItem(int index);

    public int getMaximumLength();
}
