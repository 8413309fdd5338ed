package ru.pelraro.fragments.adapter;

import java.util.Comparator;

/**
 * Orders the inner adapters (by tag) that want the same position in a merged list: the lower tag
 * goes first.
 */
public class MergeStrategy implements Comparator<Integer> {

    @Override
    public int compare(Integer tag, Integer otherTag) {
        return tag.compareTo(otherTag);
    }
}
