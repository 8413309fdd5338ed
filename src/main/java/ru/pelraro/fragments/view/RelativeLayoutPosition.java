package ru.pelraro.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Lays out the list pane (first child) and the mail pane (second child): in two panes the list
 * takes the left part and the mail the rest; in one pane both take the whole width, the mail over
 * the list. Later children lie over both.
 */
public class RelativeLayoutPosition extends RelativeLayout {

    private static final float LIST_PANE_SHARE = 0.4f;

    private boolean twoPanes;

    public RelativeLayoutPosition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTwoPanes(boolean twoPanes) {
        this.twoPanes = twoPanes;
        requestLayout();
    }

    public boolean isTwoPanes() {
        return twoPanes;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 1) {
            int listWidth = Math.round(MeasureSpec.getSize(widthMeasureSpec) * LIST_PANE_SHARE);
            getChildAt(0).getLayoutParams().width = twoPanes ? listWidth : ViewGroup.LayoutParams.MATCH_PARENT;
            ((MarginLayoutParams) getChildAt(1).getLayoutParams()).leftMargin = twoPanes ? listWidth : 0;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
