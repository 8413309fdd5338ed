package ru.pelraro.mailbox.content.impl;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list kept in ascending order.
 */
public class SortedList<T extends Comparable<? super T>> extends ArrayList<T> {

    /**
     * Adds the item in its place; returns the index it went to.
     */
    public int insert(T item) {
        int index = binarySearch(item);
        index = index < 0 ? -(index + 1) : index;
        add(index, item);
        return index;
    }

    /**
     * The index of an equal item; (-(insertion point) - 1) when there is none.
     */
    public int binarySearch(T item) {
        return Collections.binarySearch(this, item);
    }
}
