package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row that shows whether it is highlighted through the activated state of its background.
 */
public class HightLightedLayout extends LinearLayout {

    public HightLightedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlighted(boolean highlighted) {
        setActivated(highlighted);
    }
}
