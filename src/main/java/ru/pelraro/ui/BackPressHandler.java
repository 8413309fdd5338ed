package ru.pelraro.ui;

/**
 * A part of a screen that may take the back press itself.
 */
public interface BackPressHandler {

    /**
     * True when the press was taken.
     */
    boolean onBackPressed();
}
