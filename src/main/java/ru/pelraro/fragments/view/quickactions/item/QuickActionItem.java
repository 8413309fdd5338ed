package ru.pelraro.fragments.view.quickactions.item;

import android.graphics.Rect;

/**
 * A list row whose quick actions are open.
 */
public interface QuickActionItem {

    /**
     * The row's rectangle on the screen.
     */
    Rect getBounds();
}
