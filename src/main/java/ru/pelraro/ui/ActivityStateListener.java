package ru.pelraro.ui;

/**
 * Told of changes of the main screen's toolbar.
 */
public interface ActivityStateListener {

    void onToolbarChanged(int oldValue, int newValue);

    void setToolbarTag(String key);
}
