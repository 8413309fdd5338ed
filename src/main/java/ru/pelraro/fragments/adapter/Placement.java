package ru.pelraro.fragments.adapter;

/**
 * Where the items of an inner adapter go in a merged list.
 */
public interface Placement {

    /**
     * The position in the merged list of the item at index, the main list holding mainCount
     * items; -1 when the item (and those after it) has no place.
     */
    int getPosition(int index, int mainCount);
}
