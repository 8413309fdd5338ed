package ru.pelraro.mailbox.content.cache;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list kept in ascending order, without duplicates: add puts an element in its place, or
 * leaves the list as it is when the element is there already.
 */
public class SortedUniqueList<T extends Comparable<? super T>> extends ArrayList<T> {

    @Override
    public boolean add(T element) {
        int index = Collections.binarySearch(this, element);
        if (index >= 0) {
            return false;
        }
        super.add(-index - 1, element);
        return true;
    }
}
