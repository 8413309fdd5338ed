/*
 * Value holder for one server drawable; equality and hash both come from the same key, URL and
 * size array, so two entries with equal fields match in sets and maps, nulls included.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A drawable given by the server: its URL for one size bucket.
 */
public class DrawableResEntry implements Serializable {
    private final String mKey;
    private final String mUrl;
    private final String mSize;

    public DrawableResEntry(String key, String url, String size) {
        mKey = key;
        mUrl = url;
        mSize = size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DrawableResEntry && Arrays.equals(values(), ((DrawableResEntry) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    private Object[] values() {
        return new Object[]{mKey, mUrl, mSize};
    }
}
