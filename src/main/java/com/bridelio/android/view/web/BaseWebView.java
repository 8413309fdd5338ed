/*
 * Extends WebView with three kinds of notification. Content listeners hear once that the page has
 * content, scroll and over-scroll callbacks go to a single scroll listener, and action mode
 * listeners hear when a text action mode is prepared and destroyed. invalidate drives the
 * content-loaded check: the first redraw request after the content height becomes positive
 * notifies listeners and then latches isLoaded. startActionMode wraps the caller's callback so the
 * listeners run alongside it, and keeps the resulting mode so finishActionMode can close it later.
 * Subclasses supply the scale gesture listener that drives their pinch zoom.
 */
package com.bridelio.android.view.web;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BaseWebView")
public abstract class BaseWebView extends WebView {
    private static final Log LOG = Log.getLog(BaseWebView.class);

    /**
     * Set to true after content listeners fire and never reset here, so onLoaded fires at most
     * once per view, and a listener added after that point is never called.
     */
    private boolean isLoaded;

    /**
     * addActionModeListener rejects null, so the loops in the wrapped callback never meet a null
     * entry.
     */
    private List<ActionModeListener> mActionModeListeners = new ArrayList<>();
    private List<ContentListener> mContentListeners = new ArrayList<>();
    /**
     * Only one scroll listener is held; setScrollListener replaces any previous one, and null
     * turns scroll forwarding off.
     */
    private OnScrollChangeListener mScrollListener;
    /**
     * Holds the mode returned by the last startActionMode, which may be null if WebView returned
     * none; finishActionMode clears it.
     */
    private ActionMode mActionMode;

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    public void invalidate() {
        // The redraw request goes through first; the load check after it relies on
        // getContentHeight, which stays 0 until the page has laid-out content.
        super.invalidate();

        // Example: an invalidate at height 0 does nothing; a later one at height 1200 calls
        // onLoaded on each listener and sets isLoaded, so every later invalidate skips the loop.
        if (getContentHeight() > 0 && !isLoaded) {
            for (ContentListener contentListener : mContentListeners) {
                contentListener.onLoaded();
            }
            isLoaded = true;
        }
    }

    /**
     * Declared public, which Java allows for an override, so code holding the view can read the
     * range; the value is WebView's own.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The listener runs after WebView has applied the over-scroll, so it sees the final
        // position.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (mScrollListener != null) {
            mScrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The listener runs before WebView handles the delta, so it sees the requested movement
        // before any clamping.
        if (mScrollListener != null) {
            mScrollListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LOG.d("onTouchEvent, action = " + getActionStr(event));
        return super.onTouchEvent(event);
    }

    /**
     * Turns a touch action into a name for logging. getActionMasked drops the pointer index, so
     * ACTION_POINTER_DOWN matches for any finger; actions not listed, such as ACTION_POINTER_UP,
     * give an empty string.
     */
    public static String getActionStr(MotionEvent event) {
        String action = "";
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                action = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                action = "ACTION_POINTER_DOWN";
                break;

            case MotionEvent.ACTION_MOVE:
                action = "ACTION_MOVE";
                break;

            case MotionEvent.ACTION_CANCEL:
                action = "ACTION_CANCEL";
                break;

            case MotionEvent.ACTION_UP:
                action = "ACTION_UP  ";
                break;

        }
        return action;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // Same order as onOverScrolled: WebView updates first, then the listener gets the new and
        // old offsets.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(left, top, oldLeft, oldTop);
        }
    }

    public void setScrollListener(OnScrollChangeListener scrollListener) {
        mScrollListener = scrollListener;
    }

    public void addActionModeListener(ActionModeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }

        // Duplicates are kept, so a listener added twice is notified twice per event.
        mActionModeListeners.add(listener);
    }

    public void addContentListener(@NonNull ContentListener listener) {
        mContentListeners.add(listener);
    }

    public void removeContentListener(@NonNull ContentListener listener) {
        // List.remove drops only the first equal entry; removing a listener that isn't present
        // does nothing.
        mContentListeners.remove(listener);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Wrapping the callback is what lets action mode listeners hear about this mode; the
        // caller's callback still gets every call.
        mActionMode = super.startActionMode(new WrappedActionModeCallback(callback));
        return mActionMode;
    }

    public void finishActionMode() {
        if (mActionMode != null) {
            // Finishing the mode makes the framework call the wrapper's onDestroyActionMode, which
            // notifies the listeners; clearing the field makes a second call a no-op.
            mActionMode.finish();
            mActionMode = null;
        }
    }

    /**
     * Each subclass returns the listener that turns scale gestures into pinch zoom; this class
     * never creates a detector itself.
     */
    public abstract ScaleGestureDetector.OnScaleGestureListener getScaleGestureListener();

    public interface OnScrollChangeListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

        void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface ActionModeListener {
        void onActionModeStarted();

        void onActionModeFinished();
    }

    // Intercept ActionMode callback to notify action mode listeners.
    private class WrappedActionModeCallback implements ActionMode.Callback {
        /**
         * The caller's callback; every method below delegates to it and returns its result.
         */
        private final ActionMode.Callback callback;


        private WrappedActionModeCallback(ActionMode.Callback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return callback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The framework can prepare a mode more than once, for example when it is invalidated,
            // so onActionModeStarted may fire several times for one mode.
            for (ActionModeListener actionModeListener : BaseWebView.this.mActionModeListeners) {
                actionModeListener.onActionModeStarted();
            }
            return callback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Listeners hear about the end before the caller's callback tears the mode down.
            for (ActionModeListener actionModeListener : BaseWebView.this.mActionModeListeners) {
                actionModeListener.onActionModeFinished();
            }
            callback.onDestroyActionMode(mode);
        }
    }

    public interface ContentListener {
        void onLoaded();
    }
}
