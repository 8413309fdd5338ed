package ru.pelraro.ui;

/**
 * A party of the main screen that the screen's parts call back.
 */
public interface ActivityCallbacks {
}
