package me.velvofen.print;

import java.util.ArrayList;

/**
 * Wheel items taken from a list; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    /**
     * Maximum length used when the caller gives none.
     */
    private static final int DEFAULT_LENGTH = 8;

    private ArrayList<T> items;
    private int length;

    public ArrayWheelAdapter(ArrayList<T> items, int length) {
        this.items = items;
        this.length = length;
    }

    public ArrayWheelAdapter(ArrayList<T> items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return items.get(index).toString();
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
