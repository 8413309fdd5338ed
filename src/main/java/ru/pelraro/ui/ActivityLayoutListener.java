package ru.pelraro.ui;

import android.view.View;

/**
 * The layout of the main screen as its parts see it.
 */
public interface ActivityLayoutListener {

    View getContentView();

    boolean isTwoPane();

    int getToolbarMinHeight();
}
