/*
 * Decides whether a given day number is a show day: the listed days count first, and after the
 * last one every offset-th day counts, up to the length. The index of a day is its position in
 * that combined series, and isDayWithinSequence only checks that the index is not -1.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The given days, then every offset days after the last of them, up to day length.
 */
class PredefinedDaysSequence implements ShowDaysSequence, Serializable {
    private final List<Integer> mDays;
    private final int mOffset;
    private final int mLength;

    PredefinedDaysSequence(Collection<Integer> days, int offset, int length) {
        // Copies the days, so later changes to the caller's collection do not affect the sequence.
        mDays = new ArrayList<>(days);
        mOffset = offset;
        mLength = length;
    }

    @Override
    public boolean isDayWithinSequence(int day) {
        return getIndexWithinSequence(day) >= 0;
    }

    @Override
    public int getIndexWithinSequence(int day) {
        int index = mDays.indexOf(day);
        // A listed day returns its first position. With no days or an offset of zero or less, only
        // the listed days count, and any other day gives -1.
        if (index >= 0 || mDays.isEmpty() || mOffset <= 0) {
            return index;
        }
        int last = mDays.get(mDays.size() - 1);
        // Example with days [1, 3, 7], offset 7 and length 30: day 21 is past 7, within 30, and 14
        // % 7 == 0, so it returns 2 + 14 / 7 = 4. Day 10 and day 35 both give -1.
        if (day > last && day <= mLength && (day - last) % mOffset == 0) {
            return mDays.size() - 1 + (day - last) / mOffset;
        }
        return -1;
    }
}
