/*
 * Extends the custom toolbar with a second action menu view, built from a menu resource given as a
 * style attribute, and lays it out with the title and a custom view ending where that menu begins.
 * The constructor reads the margins and menu resource. onFinishInflate fills the second menu and
 * adds it only when an item is visible. setTitle raises a flag so addView can catch the title
 * TextView that the base toolbar adds during that call, cap it to one line and keep it for layout.
 * Clicks on the second menu reach the listener given to setOnMenuItemClickListener.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.util.ActivityUtils;

public class CustomTabletLandscapeToolbar extends CustomToolbar {

    /**
     * Stays null until the first setTitle call makes the base toolbar add a child.
     */
    private TextView titleTextView;
    private ActionMenuView menuView2;
    /**
     * True only while setTitle runs. titleAttached makes the capture one-shot, so later titles
     * reuse the kept view.
     */
    private boolean titleInProgress = false;
    private boolean titleAttached;
    /**
     * Zero means no menu attribute was given, and onFinishInflate then skips inflation.
     */
    private Integer menuResId;
    private int startMargin;
    private int endMargin;
    /**
     * Kept here because the base toolbar passes only its own menu's clicks on; the second menu
     * view reaches this listener through menuItemListener.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener;
    private boolean interceptEnabled = true;
    /**
     * Reads the field at click time, so a listener set after the menu view was built still gets
     * clicks; with none set it returns false, meaning not handled.
     */
    private final ActionMenuView.OnMenuItemClickListener menuItemListener = new ActionMenuView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return menuItemClickListener != null ? menuItemClickListener.onMenuItemClick(item) : false;
        }
    };

    public CustomTabletLandscapeToolbar(Context context) {
        this(context, null);
    }

    public CustomTabletLandscapeToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CustomTabletLandscapeToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(context, attrs, defStyleAttr);
    }

    /**
     * The start margin, end margin and menu resource each default to 0 when absent. recycle sits
     * in finally so the TypedArray is released even if a read throws.
     */
    private void readStyleAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet,
                R.styleable.CustomTabletLandscapeToolbar, defStyleAttr, 0);
        try {
            startMargin = a.getDimensionPixelSize(R.styleable.CustomTabletLandscapeToolbar_tabletToolbarStartMargin, 0);
            endMargin = a.getDimensionPixelSize(R.styleable.CustomTabletLandscapeToolbar_tabletToolbarEndMargin, 0);
            menuResId = a.getResourceId(R.styleable.CustomTabletLandscapeToolbar_tabletToolbarMenu, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        super.setOnMenuItemClickListener(listener);
        menuItemClickListener = listener;
    }

    /**
     * Creates the view and wires its click listener on first call only; this does not add it to
     * the view hierarchy.
     */
    public ActionMenuView getMenuView2() {
        if (menuView2 == null) {
            menuView2 = new ActionMenuView(getContext());
            menuView2.setOnMenuItemClickListener(menuItemListener);
        }
        return menuView2;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (menuResId != 0) {
            createSupportMenuInflater().inflate(menuResId, getMenuView2().getMenu());
            // An empty menu is never added as a child; onLayout checks the same condition before
            // positioning.
            if (getMenuView2().getMenu().hasVisibleItems()) {
                addView(getMenuView2());
            }
        }
    }

    private MenuInflater createSupportMenuInflater() {
        return new SupportMenuInflater(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Without a visible second menu, the base layout is left exactly as it is.
        if (menuView2 == null || !menuView2.getMenu().hasVisibleItems()) {
            return;
        }
        final int menuWidth = menuView2.getMeasuredWidth();
        final int menuHeight = menuView2.getMeasuredHeight();
        // Example: startMargin 600, menu width 120 and endMargin 40 give 440, so the menu spans x
        // 440 to 560.
        final int menuRightEdge = startMargin - menuWidth - endMargin;
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        // Centres the menu in the padded height: height 56, no padding and menu height 48 give top
        // 4.
        final int top = paddingTop + (getHeight() - paddingTop - paddingBottom - menuHeight) / 2;
        menuView2.layout(menuRightEdge, top, menuRightEdge + menuWidth, top + menuHeight);
        // These run after the base layout so they can take its positions as their starting point.
        layoutTitleView(menuRightEdge);
        layoutCustomView(menuRightEdge, menuRightEdge + menuWidth);
    }

    /**
     * Keeps the base top and bottom, moves the left edge left by the menu width and ends the view
     * at the menu's left edge. Example: left 300 with the menu at 440 to 560 gives left 180 and
     * width 260. Measuring with EXACTLY before layout makes the content match the new bounds.
     */
    private void layoutCustomView(int leftEdge, int rightEdge) {
        final View v = findViewById(R.id.custom_view);
        if (v != null) {
            final int left = v.getLeft() - (rightEdge - leftEdge);
            final int top = v.getTop();
            final int bottom = v.getBottom();
            final int width = leftEdge - left;
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            v.layout(left, top, leftEdge, bottom);
        }
    }

    /**
     * Keeps the base left, top and bottom and moves only the right edge to the menu's left edge:
     * left 72 and rightEdge 440 give width 368.
     */
    private void layoutTitleView(int rightEdge) {
        if (titleTextView != null) {
            final int left = titleTextView.getLeft();
            final int bottom = titleTextView.getBottom();
            final int top = titleTextView.getTop();
            final int width = rightEdge - left;
            final int height = bottom - top;
            titleTextView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            titleTextView.layout(left, top, rightEdge, bottom);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleInProgress = true;
        super.setTitle(title);
        titleInProgress = false;
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Only the first child added during a setTitle call is taken as the title.
        if (titleInProgress && !titleAttached) {
            titleTextView = ActivityUtils.cast(child, TextView.class);
            titleTextView.setMaxLines(1);
            titleAttached = true;
            // Cleared here so no other child added in the same setTitle call replaces the title.
            titleInProgress = false;
        }
        super.addView(child, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While interceptEnabled is true the base toolbar decides alone. When it is false, touches
        // right of the title's right edge are intercepted.
        return (!interceptEnabled && ev.getX() > titleTextView.getRight()) || super.onInterceptTouchEvent(ev);
    }

    public void setMenuVisible(boolean visible) {
        // GONE frees the menu's layout space. This creates the menu view if absent but does not
        // add it.
        getMenuView2().setVisibility(visible ? VISIBLE : GONE);
    }
}
