package ru.pelraro.fragments.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The row of smart replies under a message.
 */
public class SmartReplyView extends RecyclerView {

    public SmartReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
