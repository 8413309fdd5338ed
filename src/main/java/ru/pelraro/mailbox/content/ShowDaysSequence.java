package ru.pelraro.mailbox.content;

/**
 * Day sequence. Returns {@code true} for all days that lie within the sequence and
 * {@code false} for all the rest. In addition provides to each day its position within sequence.
 */
public interface ShowDaysSequence {

    /**
     * @param day Day to be checked for belonging to sequence.
     * @return {@code true} if day lie within sequence and {@code false} otherwise.
     */
    boolean isDayWithinSequence(int day);

    /**
     * @param day Day to get index for. If day does not lie within sequence {@code -1} is returned.
     * @return Position of specified day within sequence. {@code -1} if day does not lie within
     * sequence.
     */
    int getIndexWithinSequence(int day);
}
