package ru.pelraro.fragments.adapter;

/**
 * The items one after another from position + offset, while the main list reaches that far.
 */
public class FixedPlacement implements Placement {

    private final int position;
    private final int offset;

    public FixedPlacement(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }

    @Override
    public int getPosition(int index, int mainCount) {
        return position + offset <= mainCount ? position + offset + index : -1;
    }
}
