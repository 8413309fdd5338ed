/*
 * Lays out children as wrapping rows inside a ViewGroup, with one reserved child, topView, pinned
 * at the top right. onMeasure and onLayout walk the children in the same order with the same wrap
 * test, so they find the same row breaks. The first row is narrowed by topView's width so flowing
 * children do not run under it. When collapsed, measuring stops at the first break, and layout
 * gives every later flowing child a zero-size frame.
 */
package ru.pelraro.view.letterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * An address field of the message header: its caption, then the address bubbles flowing in rows.
 * The view given with the caption sits at the end of the first row. Collapsed, only the first row
 * shows.
 */
public class LetterView extends ViewGroup {

    /**
     * Child added by addHeader. The flow loops skip it, and onLayout places it separately at the
     * top right. It is null before addHeader and after clear.
     */
    private View topView;
    private boolean expanded = true;

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        removeAllViews();
        // Reset so the next measure does not reserve first-row width for a view that is no longer
        // a child.
        topView = null;
    }

    public void addHeader(View header, View topView) {
        // A view can have only one parent, and addView throws if topView is still attached
        // elsewhere, so it is detached first.
        if (topView.getParent() instanceof ViewGroup) {
            ((ViewGroup) topView.getParent()).removeView(topView);
        }
        // Index 0 makes the header flow first, ahead of any children added earlier. topView is
        // appended at the end.
        addView(header, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(topView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.topView = topView;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Collapsing or expanding changes which rows count toward the height, so a new measure and
        // layout pass is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int topWidth = 0;
        if (topView != null) {
            // Measured before the loop so its width can be taken off the first row before any
            // flowing child is placed.
            measureChild(topView, widthMeasureSpec, heightMeasureSpec);
            topWidth = topView.getMeasuredWidth();
        }
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        boolean firstRow = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == topView || child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Example: width 300, no padding, topView 60 wide. Children on the first row must fit
            // in 240, and later rows get the full 300.
            int rowWidth = firstRow ? available - topWidth : available;
            // x > 0 lets a child wider than the row start a row of its own instead of wrapping
            // before it. Example: rowWidth 240, x 200, child 50 gives 250 > 240, so the child
            // starts a new row.
            if (x > 0 && x + child.getMeasuredWidth() > rowWidth) {
                height += rowHeight;
                // Collapsed: the first row's height has just been added. rowHeight is cleared so
                // the sum below does not count that row twice. The remaining children are left
                // unmeasured.
                if (firstRow && !expanded) {
                    rowHeight = 0;
                    break;
                }
                firstRow = false;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // topView sits only in the first row, so its height is used only while firstRow is still
        // set.
        if (topView != null && firstRow) {
            rowHeight = Math.max(rowHeight, topView.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // Width is always the full spec size. resolveSize keeps the summed height within an exact
        // or at-most height spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Must reach the same row breaks as onMeasure. The same widths, order and skip rules are
        // used here.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int topWidth = topView == null ? 0 : topView.getMeasuredWidth();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        boolean firstRow = true;
        boolean hidden = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == topView || child.getVisibility() == GONE) {
                continue;
            }
            int rowWidth = firstRow ? available - topWidth : available;
            if (x > 0 && x + child.getMeasuredWidth() > rowWidth) {
                // |= keeps hidden set for every later child once the first row has broken while
                // collapsed.
                hidden |= firstRow && !expanded;
                firstRow = false;
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (hidden) {
                // A zero frame at the origin hides the child without changing its visibility, so
                // expanding later needs only a new layout.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        if (topView != null) {
            int right = r - l - getPaddingRight();
            // Right-aligned inside the padding at the top, whatever the number of rows.
            topView.layout(right - topWidth, getPaddingTop(), right, getPaddingTop() + topView.getMeasuredHeight());
        }
    }
}
