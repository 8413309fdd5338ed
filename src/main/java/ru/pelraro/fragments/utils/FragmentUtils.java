package ru.pelraro.fragments.utils;

import android.view.View;

/**
 * Shows and hides a block of a screen; each answers whether it changed anything.
 */
public class FragmentUtils {

    private final View view;

    public FragmentUtils(View view) {
        this.view = view;
    }

    public boolean show() {
        return setVisible(true);
    }

    public boolean hide() {
        return setVisible(false);
    }

    private boolean setVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view.getVisibility() == visibility) {
            return false;
        }
        view.setVisibility(visibility);
        return true;
    }
}
