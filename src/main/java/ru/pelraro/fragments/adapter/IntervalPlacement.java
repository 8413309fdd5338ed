package ru.pelraro.fragments.adapter;

/**
 * The first item at firstPosition, then one every interval rows, each with main items above it;
 * none in a main list of fewer than letterInjectionMin items.
 */
public class IntervalPlacement implements Placement {

    private final int firstPosition;
    private final int interval;
    private final int letterInjectionMin;

    public IntervalPlacement(int firstPosition, int interval, int letterInjectionMin) {
        this.firstPosition = firstPosition;
        this.interval = interval;
        this.letterInjectionMin = letterInjectionMin;
    }

    @Override
    public int getPosition(int index, int mainCount) {
        int position = firstPosition + index * interval;
        return mainCount >= letterInjectionMin && position - index <= mainCount ? position : -1;
    }
}
