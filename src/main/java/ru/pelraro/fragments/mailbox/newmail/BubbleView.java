package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * An address bubble: avatar and name of one address. Its mode tells whether it is shown plain (0)
 * or selected (1).
 */
public class BubbleView extends LinearLayout {

    public static final int MODE_PLAIN = 0;
    public static final int MODE_SELECTED = 1;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        setSelected(mode == MODE_SELECTED);
    }
}
