/*
 * Holds a server-given string resource and its qualifiers as a value object. Equality and hashing
 * cover all six fields, so two entries that differ only in one qualifier are distinct.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A string resource given by the server, with its qualifiers (null: any).
 */
public class StringResEntry implements Serializable {
    private final String mKey;
    private final String mValue;
    private final String mLocale;
    private final String mOrientation;
    private final String mWidth;
    private final String mHeight;

    public StringResEntry(String key, String value, String locale, String orientation, String width, String height) {
        mKey = key;
        mValue = value;
        mLocale = locale;
        mOrientation = orientation;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares the fields pairwise with equals, so a null matches only a null.
        return o instanceof StringResEntry && Arrays.equals(values(), ((StringResEntry) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    /**
     * Both sides build the array in the same field order, so equals and hashCode stay consistent.
     */
    private Object[] values() {
        return new Object[]{mKey, mValue, mLocale, mOrientation, mWidth, mHeight};
    }
}
