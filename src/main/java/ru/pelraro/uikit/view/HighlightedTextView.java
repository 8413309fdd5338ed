package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that shows whether it is highlighted through the activated state of its colours.
 */
public class HighlightedTextView extends TextView {

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlighted(boolean highlighted) {
        setActivated(highlighted);
    }
}
