/*
 * Decides when the drawer layout takes over a touch stream. It refuses touches in the accounts
 * list strip and move events over a horizontally scrolled message web view. While the drawer is
 * closed and hidden, it needs a scroll outside the quick-actions area. A GestureDetector with
 * ScrollListener sees each intercepted event and changes the lock mode from the configured scroll
 * angle and the drawer state that DrawerStateListener tracks. The accounts and web view bounds are
 * cached on first use; setMessageContainer clears the web view cache.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.my.mail.R;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.Locator;
import ru.pelraro.fragments.utils.MotionEventUtils;
import ru.pelraro.fragments.view.drawer.DrawerLayout;
import ru.pelraro.fragments.view.quickactions.item.QuickActionItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ExpandedDrawerLayout", logLevel = Level.D)
public class ExpandedDrawerLayout extends DrawerLayout {

    private static final Log log = Log.getLog(ExpandedDrawerLayout.class);
    /**
     * Empty until the first intercepted touch fills it, and computed once after that.
     */
    private final Rect accountsRect = new Rect();
    private final RectF accountsBounds = new RectF();
    private final GestureDetector gestureDetector;
    @Nullable
    private RectF quickActionsRect;
    @Nullable
    private MailMessageContainer messageContainer;
    @Nullable
    private View accountsView;
    private DrawerState drawerState = DrawerState.IDLE;
    /**
     * Cached per message container; setMessageContainer empties it so it is measured again.
     */
    private RectF webViewBounds = new RectF();

    public ExpandedDrawerLayout(Context context) {
        this(context, null);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        gestureDetector = new GestureDetector(context, new ScrollListener());
        // With long press on, the detector stops reporting scrolls after a long press, so a finger
        // held still before moving would never count as a drawer scroll.
        gestureDetector.setIsLongpressEnabled(false);
        addDrawerListener(new DrawerStateListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View v = getAccountsView();
        // Takes the list's on-screen vertical span but forces the horizontal span to run from 0 to
        // the widest drawer.
        if (accountsRect.isEmpty()) {
            v.getGlobalVisibleRect(accountsRect);
            accountsRect.left = 0;
            accountsRect.right = getMaxDrawerWidth(getContext());
            accountsBounds.set(accountsRect);
        }
        float x = MotionEventUtils.getX(ev, ev.getActionIndex());
        float y = MotionEventUtils.getY(ev, ev.getActionIndex());

        // Computed on its own line so the gesture detector sees every event, even when the base
        // layout declines to intercept.
        final boolean isDrawerGesture = isDrawerGesture(ev);
        // The web view check runs only when both earlier conditions hold.
        final boolean intercept = super.onInterceptTouchEvent(ev) && isDrawerGesture
                && !isWebViewScrollingTouch(ev);
        // A touch whose point lies in the accounts strip is never intercepted, whatever the other
        // checks say.
        return !accountsBounds.intersects(x, y, x, y) && intercept;
    }

    private boolean isDrawerGesture(MotionEvent motionEvent) {
        final boolean scrollEvent = gestureDetector.onTouchEvent(motionEvent);
        // An open or visible drawer accepts any gesture. A closed one needs onScroll to return
        // true, which needs a negative distanceX within the angle, plus a move outside quick
        // actions.
        return isDrawerVisible(Gravity.LEFT)
                || isDrawerOpen(Gravity.LEFT)
                || (scrollEvent && isTouchOutsideQuickActions(motionEvent));
    }

    private boolean isWebViewScrollingTouch(MotionEvent ev) {
        boolean touchedWebView = false;
        if (messageContainer != null) {
            final float x = MotionEventUtils.getX(ev, ev.getActionIndex());
            final float y = MotionEventUtils.getY(ev, ev.getActionIndex());
            BaseWebView webView = messageContainer.getWebView();
            // Measured once per container from the web view's global visible rect.
            if (webViewBounds.isEmpty()) {
                Rect rect = new Rect();
                webView.getGlobalVisibleRect(rect);
                webViewBounds.set(rect.left, rect.top, rect.right, rect.bottom);
            }
            // True only for a move event inside the web view while the web view is scrolled right
            // of its left edge.
            touchedWebView =
                    MotionEvent.ACTION_MOVE == ev.getAction()
                            && webViewBounds.intersects(x, y, x, y)
                            && webView.getScrollX() > 0;
        }
        return touchedWebView;
    }

    private boolean isTouchOutsideQuickActions(MotionEvent ev) {
        final float x = MotionEventUtils.getX(ev, ev.getActionIndex());
        final float y = MotionEventUtils.getY(ev, ev.getActionIndex());

        return MotionEvent.ACTION_MOVE == ev.getAction()
                && (null == quickActionsRect || !quickActionsRect.intersects(x, y, x, y));
    }

    public View getAccountsView() {
        if (accountsView == null) {
            accountsView = findViewById(R.id.accounts_recycler);
        }
        return accountsView;
    }
    
    public static int getMaxDrawerWidth(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Takes the smaller of 0.7777778 of the display width and the nav_drawer_max_width
        // dimension: a 1080 px display gives 840 unless the dimension is smaller.
        return Math.min((int) (wm.getDefaultDisplay().getWidth() * 0.7777778f), getNavDrawerMaxWidth(context));
    }

    private static int getNavDrawerMaxWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.nav_drawer_max_width);
    }

    public void setQuickActionsRect(QuickActionItem animated) {
        // null clears the exclusion. Otherwise the item's bounds are copied at call time, so later
        // movement of the item is not followed.
        if (animated == null) {
            quickActionsRect = null;
        } else {
            Rect rect = animated.getBounds();
            quickActionsRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    public void setMessageContainer(MailMessageContainer messageContainer) {
        this.messageContainer = messageContainer;
        webViewBounds.setEmpty();
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean isRightToLeft = distanceX < 0;
            // atan2 of the absolute distances is the angle from horizontal: a configured 30
            // degrees with dx -20 and dy 10 gives 26.6 degrees, which is within.
            boolean withinAngle = Math.atan2(Math.abs(distanceY), Math.abs(distanceX)) <= getDrawerScrollAngleRad(getContext());
            // Outside the angle the lock mode is left as it is. While settling, a negative
            // distanceX locks the drawer open and any other locks it closed; in other states it
            // unlocks.
            if (drawerState != DrawerState.SETTLING && withinAngle) {
                ExpandedDrawerLayout.this.setDrawerLockMode(LOCK_MODE_UNLOCKED);
            } else if (withinAngle) {
                ExpandedDrawerLayout.this.setDrawerLockMode(isRightToLeft ? LOCK_MODE_LOCKED_OPEN : LOCK_MODE_LOCKED_CLOSED);
            }
            return isRightToLeft && withinAngle;
        }
    }

    private class DrawerStateListener implements DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // DrawerState.get throws IllegalArgumentException for any value other than the three
            // states.
            drawerState = DrawerState.get(newState);
            log.d("onDrawerStateChanged: new State : " + drawerState);
        }
    }

    private static double getDrawerScrollAngleRad(Context context) {
        // The configured angle is in degrees and is read again on every scroll callback.
        return Math.toRadians(Locator.from(context.getApplicationContext()).locate(ConfigurationHolder.class).getConfiguration().getDrawerScrollAngle());
    }

    private enum DrawerState {

        IDLE(STATE_IDLE), SETTLING(STATE_SETTLING), DRAGGING(STATE_DRAGGING);

        private final int mValue;

        DrawerState(int mValue) {
            this.mValue = mValue;
        }

        /**
         * Linear search over the three states by their base layout state value.
         */
        public static DrawerState get(int value) {
            for (DrawerState state : DrawerState.values()) {
                if (state.mValue == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("value not found :" + value);
        }

    }
}
