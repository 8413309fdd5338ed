package ru.pelraro.fragments.adapter;

import android.graphics.RectF;
import android.view.View;

/**
 * The cards under a message.
 */
public class CardListAdapter {

    /**
     * Works out the part of a card's view that is visible.
     */
    public interface VisibleRectProvider {
        void updateVisibleRect(View view, RectF rect);
    }
}
