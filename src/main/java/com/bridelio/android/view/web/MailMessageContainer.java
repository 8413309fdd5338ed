/*
 * Hosts a header view, a BaseWebView and a footer in one RelativeLayout and scrolls them as a
 * single vertical column with one combined scroll position. Drags, flings replayed through
 * onScrollTo, mouse-wheel steps and clamped web view over-scrolls all end in scrollBy. scrollBy
 * gives the horizontal part to the web view and passes the vertical part along a chain of
 * consumers: hide the header, scroll the page, add over-scroll, reveal the footer, each clamping
 * and handing on the rest. Touch interception sorts each gesture into a horizontal child scroll, a
 * vertical container scroll or a pass-through, and feeds gesture and pinch detectors that drive
 * the same path and forward zoom to the web view. The combined position is the sum of offsets kept
 * in fields, so onLayout saves it, resets the offsets and replays it, and setHeader must run
 * before the first measure because the header is used without a null check.
 */
package com.bridelio.android.view.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.actionbar.ActionBarHelperFactory;
import ru.pelraro.util.ScaleDetectorContextWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Implements the fling scroller's listener so that a running fling can push each new position back
 * through onScrollTo.
 */
@LogConfig(logLevel = Level.V, logTag = "MailMessageContainer")
public class MailMessageContainer extends RelativeLayout implements MailMessageScroller.ScrollingListener {

    /**
     * Zoom given to the double-tap runnable on the first double tap and on every second one after
     * it, because GestureListener starts in the zoomed-in state.
     */
    private static final float SCALE_FACTOR_ZOOM_IN = 1.4f;

    public MailMessageContainer(Context context) {
        this(context, null);
    }

    public MailMessageContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MailMessageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout straight into this container; the web view must carry the web_view
        // id for the lookup that follows.
        LayoutInflater.from(getContext()).inflate(R.layout.web_view, this);
        mWebView = (BaseWebView) findViewById(R.id.web_view);
        // Placeholder footer that is never laid out, so its height reads as zero and the footer
        // math works until setFooter supplies a real view.
        mFooter = new View(context);
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Display size times the resource fraction gives the step used for mouse-wheel scrolling
        // and for clamped web view over-scrolls.
        mDisplayHeight = getResources().getDisplayMetrics().heightPixels;
        mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
        TypedValue pptyPercent = new TypedValue();
        // Read as a raw float fraction rather than a pixel dimension; the true flag resolves
        // resource references first.
        getResources().getValue(R.dimen.percent_one_scroll_mouse_cycle, pptyPercent, true);
        mMouseScrollPercent = pptyPercent.getFloat();

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mWebView.setScrollListener(mWebViewScrollListener);
        // The fling scroller reports positions back to this view through onScrollTo.
        mScroller = new MailMessageScroller(context, this);
        mScaleGestureDetector = new ScaleGestureDetector(new ScaleDetectorContextWrapper(context), mScaleGestureListener);

        // ViewGroups skip their own draw by default; clearing the flag lets the container paint
        // the scroll bars enabled above, which it drives from its own compute methods.
        setWillNotDraw(false);
    }

    /**
     * Created lazily on the first intercepted event, once the web view already exists.
     */
    private TouchEventPreInterceptor obtainTouchEventPreInterceptor() {
        if (mTouchEventPreInterceptor == null) {
            mTouchEventPreInterceptor = TouchEventPreInterceptor.create(this, mWebView);
        }
        return mTouchEventPreInterceptor;
    }

    /**
     * mHeader is dereferenced without a null check here and in measure and layout, so setHeader is
     * a precondition for the first measure pass.
     */
    private int getHeaderHeight() {
        return mHeader.getHeight();
    }

    private int getFooterHeight() {
        return mFooter.getHeight();
    }

    public BaseWebView getWebView() {
        return mWebView;
    }

    /**
     * With the web view GONE its consumers pass every delta through and its scroll no longer
     * counts in the combined position or range.
     */
    public void setNeedDrawBody(boolean isNeedDraw) {
        mWebView.setVisibility(isNeedDraw ? VISIBLE : GONE);
    }

    /**
     * RelativeLayout measures first to fix this view's size; the three children are then measured
     * again at that exact width.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        setMeasuredDimension(width, height);

        final int widthMeasureSpecExact = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        // Header and footer get an unbounded height so they report their natural height, while the
        // web view is forced to exactly the container's height.
        mHeader.measure(widthMeasureSpecExact, MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        mWebView.measure(widthMeasureSpecExact, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mFooter.measure(widthMeasureSpecExact, MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
    }

    /**
     * True when the scaled content plus the footer would run past the bottom of the container.
     */
    private boolean contentIsBelowBound() {
        return getScaledContentHeight() + getFooterHeight() + getWebViewVerticalMargin() > getHeight();
    }

    /**
     * Extra scroll room below the web page, used only when the unzoomed content is shorter than
     * the web view. Example: container and web view 1000, header 200, scaled content 750, footer
     * 300: free space 250, 750+300 > 1000, 250 is not above 300, so the result is 250 - min(300,
     * 1000-200-750) = 200.
     */
    private int computeWebViewAdditionalExtent() {

        int extraContent = 0;

        if (isContentLessThenView()) {
            int availableSpace = getWebViewFreeSpace();
            if (availableSpace <= 0) {
                // Zoomed content already fills the web view, so the room is only the amount the
                // web view is taller than the container, never negative.
                extraContent = Math.max(0, mWebView.getHeight() - getHeight());
            } else if (contentIsBelowBound()) {
                if (availableSpace > getFooterHeight()) {
                    extraContent = getFooterHeight() - getFooterStartVisiblePart();
                } else {
                    extraContent = availableSpace - getFooterStartVisiblePart();
                }
            }
        }

        return extraContent;
    }

    /**
     * Unless zoomed content has overflowed, the header height is subtracted because the header
     * scroller already covers that distance; the result is floored at zero and bounds
     * WebViewOverScroller.
     */
    private int getMaxWebViewAdditionalExtent() {
        int availableSpace = computeWebViewAdditionalExtent();
        return Math.max(0, isContentLessThenView() && getWebViewFreeSpace() >= 0 ? availableSpace - getHeaderHeight() : availableSpace);
    }

    /**
     * Negative when zoom makes the content taller than the web view box.
     */
    private int getWebViewFreeSpace() {
        return mWebView.getHeight() - getScaledContentHeight();
    }

    /**
     * How far the footer scroller may move. When content is not shorter than the view, the whole
     * footer height. Otherwise zero unless content runs past the bottom, then the footer height
     * minus the free space, the full footer when free space is gone, or zero when the free space
     * already exceeds the footer. Example: free 250, footer 300 gives 50.
     */
    private int getMaxFooterScroll() {
        int maxFooterScroll = 0;
        if (isContentLessThenView()) {
            if (contentIsBelowBound()) {
                int availableSpace = getWebViewFreeSpace();
                if (availableSpace <= 0) {
                    maxFooterScroll = getFooterHeight();
                } else if (availableSpace > getFooterHeight()) {
                    maxFooterScroll = 0;
                } else {
                    maxFooterScroll = getFooterHeight() - availableSpace;
                }
            }
        } else {
            maxFooterScroll = getFooterHeight();
        }

        return maxFooterScroll;
    }

    /**
     * Part of the footer visible with no scrolling at all, capped at the footer height; it goes
     * negative when header plus content already fill the container.
     */
    private int getFooterStartVisiblePart() {
        return Math.min(getFooterHeight(), getHeight() - getHeaderHeight() - getScaledContentHeight());
    }

    private int getFooterPaddingBottom() {
        return getResources().getDimensionPixelSize(R.dimen.footer_card_padding_bottom);
    }

    /**
     * Children are stacked header, web view, footer with zero scroll, then the saved combined
     * position is replayed so relayout keeps the user's place.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

        // Read before the offsets are reset, since the reset makes the combined position read
        // zero.
        int yBeforeLayout = getScrollContainerY();
        mHeaderScrollY = mFooterScrollY = mWebViewOverScroll = 0;

        int top = 0;

        //Header
        int bottom = top + mHeader.getMeasuredHeight();
        mHeader.layout(0, top, r - l, bottom);
        top = bottom + getWebViewVerticalMargin();

        //Web view
        bottom = top + mWebView.getMeasuredHeight();
        mWebView.layout(0, top, r - l, bottom);
        // The web view's own vertical scroll is cleared too, so the replay below starts from a
        // true zero; horizontal scroll is kept.
        mWebView.scrollTo(mWebView.getScrollX(), 0);

        // A short page puts the footer right after its unzoomed content height instead of after
        // the web view's full box.
        if (isContentLessThenView()) {
            bottom = top + getWebViewContentHeight();
        }
        top = bottom;

        // The layout box includes the card's bottom padding below the footer's measured height.
        bottom = top + mFooter.getMeasuredHeight() + getFooterPaddingBottom();
        mFooter.layout(0, top, r - l, bottom);
        // Translation overrides the layout position so the footer follows the web view's current Y
        // and visible height.
        mFooter.setY(getFooterTop());

        // Example: saved 350 with a 200-pixel header; the chain gives 200 to the header and 150 to
        // the web view, restoring both.
        scrollTo(getScrollContainerX(), yBeforeLayout);
    }

    /**
     * Header size changes are watched only for EditableHeaderLayout headers.
     */
    public void setHeader(final View header) {
        mHeader = header;
        if (mHeader instanceof EditableHeaderLayout) {
            EditableHeaderLayout.OnSizeChangedListener onSizeChangedListener = new HeaderSizeListener();
            ((EditableHeaderLayout) mHeader).setOnSizeChangedListener(onSizeChangedListener);
        }

        addView(mHeader);
        // Keeps the web view drawn above the header where the two overlap while the web view is
        // translated.
        bringChildToFront(mWebView);
    }

    /**
     * A different footer replaces the current one and is brought to the front; the footer is made
     * visible in either case.
     */
    public void setFooter(final View footer) {
        if (footer != mFooter) {
            removeView(mFooter);
            mFooter = footer;
            addView(mFooter);
            bringChildToFront(mFooter);
        }
        mFooter.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        mFooter.setVisibility(View.GONE);
    }

    /**
     * The footer is repositioned at once, since its top depends on the content height through the
     * web view's visible height.
     */
    public void setContentHeight(final int height) {
        mContentHeight = height;
        mFooter.setY(getFooterTop());
    }

    public int getContentHeight() {
        return mContentHeight;
    }

    /**
     * The larger of the height the web view reports and the height set from outside, so either
     * source can lengthen the page.
     */
    private int getWebViewContentHeight() {
        return Math.max(mWebView.getContentHeight(), mContentHeight);
    }

    /**
     * Uses the web view's layout bounds, not its translated position.
     */
    private boolean isWebViewContainsPoint(final float x, final float y) {
        final RectF rect = new RectF();
        rect.top = mWebView.getTop();
        rect.bottom = mWebView.getBottom();
        rect.right = mWebView.getRight();
        rect.left = mWebView.getLeft();
        return rect.contains(x, y);
    }

    /**
     * Horizontal scroll range over width, the current zoom relative to fit-to-width; 1.4 means 40
     * percent wider than the view.
     */
    private float getWebViewScaleFactor() {
        return (float) mWebView.computeHorizontalScrollRange() / mWebView.getWidth();
    }

    /**
     * Returning true steals the rest of the gesture for onTouchEvent; returning false leaves it
     * with the children.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        final int action = ev.getAction();
        // When the pre-interceptor claims the event the container stays out and the children
        // receive it untouched.
        if (obtainTouchEventPreInterceptor().intercept()) {
            return false;
        }
        boolean intercept = false;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            // Each new gesture starts unclassified.
            mIsNeedScrollChildVertically = mIsNeedScrollChildHorizontally = mIsStartGestureOnWebView = false;
            break;
        default:
        }
        // Once a gesture is classed as a horizontal child scroll the container never intercepts it
        // again until the next down.
        if (mIsNeedScrollChildHorizontally) {
            return false;
        }

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            if (isWebViewContainsPoint(ev.getX(), ev.getY())) {
                mIsStartGestureOnWebView = true;
            }
            mInitialMotionY = ev.getY();
            mInitialMotionX = ev.getX();
            // The detectors need the down event to produce later scroll, fling and tap callbacks;
            // the result also feeds the final decision.
            intercept = dispatchToGestureDetectors(ev);
            // A new touch stops any running fling.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            break;
        }

        case MotionEvent.ACTION_POINTER_DOWN: {
            // A second finger means a pinch; parents are told not to intercept and the container
            // takes the gesture unconditionally.
            requestDisallowInterceptTouchEvent(true);
            mGestureDetector.onTouchEvent(ev);
            mScaleGestureDetector.onTouchEvent(ev);
            return true;
        }

        case MotionEvent.ACTION_POINTER_UP: {
            // The count still includes the lifting finger, so 2 means one finger stays down.
            if (ev.getPointerCount() == 2) {
                requestDisallowInterceptTouchEvent(false);
            }
            intercept = dispatchToGestureDetectors(ev);
            break;
        }

        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - mInitialMotionX);
            float dy = Math.abs(ev.getY() - mInitialMotionY);
            // Example with a touch slop of 16: dx 40, dy 15 passes both tests (40 > 16, 20 > 15)
            // and becomes a horizontal child scroll, unless the gesture began on the web view or
            // is already vertical; dx 30, dy 20 fails the ratio and, with dy above 16, becomes
            // vertical.
            if (isDxMoreThanTwiceDy(dx, dy) && !mIsNeedScrollChildVertically && !mIsStartGestureOnWebView) {
                mIsNeedScrollChildHorizontally = true;
            } else if (dy > mTouchSlop) {
                mIsNeedScrollChildVertically = true;
            }
            intercept = dispatchToGestureDetectors(ev);
            break;

        case MotionEvent.ACTION_UP: {
            intercept = dispatchToGestureDetectors(ev);
            // A release that neither detector reports handling is treated as a click.
            if (!intercept) {
                notifyClickListener();
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL:
            intercept = dispatchToGestureDetectors(ev);
            break;
        default:
            break;
        }

        // Detector handling counts only for gestures that began on the web view; a vertical drag
        // is taken from anywhere.
        if ((intercept && mIsStartGestureOnWebView) || mIsNeedScrollChildVertically) {
            return true;
        }

        return false;
    }

    /**
     * Per-gesture classification set in onInterceptTouchEvent and read by the gesture listener,
     * reset on each down.
     */
    private boolean mIsNeedScrollChildHorizontally;
    private boolean mIsNeedScrollChildVertically;
    private boolean mIsStartGestureOnWebView;

    private float mInitialMotionY;
    private float mInitialMotionX;
    private int mTouchSlop;

    /**
     * Mouse and other pointer wheels scroll the container by a fixed share of the display per axis
     * unit.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_SCROLL: {
                final float vscroll;
                final float hscroll;
                // The vertical axis is negated because a positive value means wheel-up, which must
                // lower the scroll position.
                vscroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                hscroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                if (hscroll != 0 || vscroll != 0) {
                    // Example with a 2000-pixel display height and a fraction of 0.05: one notch
                    // of AXIS_VSCROLL = 1 gives dy = -100.
                    float dx = hscroll * mDisplayWidth * mMouseScrollPercent;
                    float dy = vscroll * mDisplayHeight * mMouseScrollPercent;
                    scrollBy(Math.round(dx), Math.round(dy));
                    return true;
                }
            }
            }
        }
        return super.onGenericMotionEvent(event);
    }

    private void notifyClickListener() {
        if (mClickListener != null) {
            mClickListener.onClicked();
        }
    }

    /**
     * True only when dx passes the touch slop and is more than twice dy.
     */
    private boolean isDxMoreThanTwiceDy(final float dx, final float dy) {
        return dx > mTouchSlop && dx * 0.5 > dy;
    }

    /**
     * Both detectors see every event; a pinch in progress counts as handled even when the gesture
     * detector returns false.
     */
    private boolean dispatchToGestureDetectors(final MotionEvent ev) {
        final boolean res = mGestureDetector.onTouchEvent(ev);
        mScaleGestureDetector.onTouchEvent(ev);
        return res | mScaleGestureDetector.isInProgress();
    }

    /**
     * Receives the gesture once intercepted or when no child took it, and always returns true to
     * keep the stream coming.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // The down event is not fed to the detectors here because onInterceptTouchEvent has
        // already given it to them for this gesture.
        case MotionEvent.ACTION_DOWN: {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            break;
        }

        default: {
            mGestureDetector.onTouchEvent(event);
            mScaleGestureDetector.onTouchEvent(event);
            break;
        }
        }
        return true;
    }

    /**
     * Fling callback; ignored while detached, and only a real change of position triggers a
     * redraw.
     */
    @Override
    public void onScrollTo(final int x, final int y) {
        if (attachedToWindow()) {
            int xBeforeScroll = getScrollContainerX();
            int yBeforeScroll = getScrollContainerY();
            scrollTo(x, y);
            if (xBeforeScroll != getScrollContainerX() || yBeforeScroll != getScrollContainerY()) {
                invalidate();
            }
        }
    }

    /**
     * isAttachedToWindow exists from KitKat on; older versions fall back to the flag kept by the
     * attach and detach callbacks.
     */
    @SuppressLint("NewApi")
    private boolean attachedToWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? isAttachedToWindow() : mAttachedToWindow;
    }

    /**
     * Converts the absolute target into a delta against the combined position, so absolute and
     * relative scrolls share the consumer chain.
     */
    @Override
    public void scrollTo(final int x, final int y) {
        int dx = x - getScrollContainerX();
        int dy = y - getScrollContainerY();

        scrollBy(dx, dy);
    }

    /**
     * Does nothing while detached or for a zero delta; any remainder the chain cannot place is
     * dropped, so positions past either end are clamped.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void scrollBy(final int dx, final int dy) {
        if (attachedToWindow() && (dx != 0 || dy != 0)) {

            final int startScrollX = getScrollContainerX();
            final int startScrollY = getScrollContainerY();

            // Horizontal is applied before vertical; the two chains share no state.
            mContainerScroller.consumeHorizontal(dx);
            mContainerScroller.consume(dy);

            // Old and new values are combined positions, not this view's own scroll offsets.
            onScrollChanged(getScrollContainerX(), getScrollContainerY(), startScrollX, startScrollY);

            // awakenScrollBars invalidates only when it starts the scroll bar fade, so otherwise
            // an explicit invalidate is needed.
            if (!awakenScrollBars()) {
                invalidate();
            }
        }
    }

    /**
     * Empty overrides: position lives in the child offsets and scroller fields, and setting the
     * view's own scroll would bypass the chain.
     */
    @Override
    public void setScrollX(final int value) {
    }
    @Override
    public void setScrollY(final int value) {
    }

    /**
     * Listeners receive the change of combined position as dx and dy.
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    /**
     * Moves the header and web view layout boxes together; a zero offset is skipped.
     */
    private void addOffsetForHeaderAndWebView(final int yOffset) {
        if (yOffset != 0) {
            mHeader.offsetTopAndBottom(yOffset);
            mWebView.offsetTopAndBottom(yOffset);
        }
    }

    private int getWebViewVerticalMargin() {
        return 0;
    }

    /**
     * The web view sits under the header's current Y and is pushed up by over-scroll and footer
     * scroll.
     */
    private float getWebViewTop() {
        return mHeader.getY() + getHeaderHeight() - mWebViewOverScroll - mFooterScrollY;
    }

    /**
     * Uses the visible web view height, so on a short page the footer hugs the end of the content.
     */
    private float getFooterTop() {
        return mWebView.getY() + getWebViewHeight();
    }

    /**
     * Content height scaled by the current vertical zoom, with zero returned for an unlaid web
     * view to avoid dividing by zero. Example: content 1000, range 1500, height 750 gives
     * 1000*1500/750 = 2000.
     */
    private int getScaledContentHeight() {

        return mWebView.getHeight() == 0 ? mWebView.getHeight() : getWebViewContentHeight() * mWebView.computeVerticalScrollRange()
                / mWebView.getHeight();
    }

    /**
     * A short page counts only its scaled content, capped at the web view height.
     */
    private int getWebViewHeight() {
        return isContentLessThenView() ? Math.min(mWebView.getHeight(), getScaledContentHeight()) : mWebView.getHeight();
    }

    private int getWebViewVerticalScrollRange() {
        return isContentLessThenView() ? getScaledContentHeight() : mWebView.computeVerticalScrollRange();
    }

    /**
     * Floored at zero so a page that fits allows no inner scrolling.
     */
    public int getMaxWebViewScrollY() {
        return Math.max(0, getWebViewVerticalScrollRange() - mWebView.getHeight());
    }

    /**
     * Not floored, unlike the vertical limit.
     */
    private int getMaxWebViewScrollX() {
        return mWebView.computeHorizontalScrollRange() - mWebView.getWidth();
    }

    private int getHeaderScrollY() {
        return mHeaderScrollY;
    }

    private int getWebViewScrollY() {
        return mWebView.getScrollY();
    }

    private int getScrollContainerX() {
        return mWebView.getScrollX();
    }

    /**
     * Sum of header scroll, web view scroll plus over-scroll when the web view is visible, and
     * footer scroll.
     */
    public final int getScrollContainerY() {
        return getHeaderScrollY() + (isWebViewVisible() ? getWebViewScrollY() + mWebViewOverScroll : 0) + mFooterScrollY;
    }

    private boolean isWebViewVisible() {
        return mWebView.getVisibility() == VISIBLE;
    }

    /**
     * Compares the unzoomed content height; a zero height counts as not shorter, so an unloaded
     * page is treated as full size.
     */
    private boolean isContentLessThenView() {
        return getWebViewContentHeight() != 0 && getWebViewContentHeight() < mWebView.getHeight();
    }

    /**
     * Scales the combined position into the shortened extent and adds the toolbar offset in range
     * units. Example: height 1000, toolbar offset 100, range 3000, position 500: 900/1000*500 +
     * 100*3 = 750.
     */
    @Override
    protected int computeVerticalScrollOffset() {
        float toolBarTopOffset = 0;
        float rangeToOffsetRatio = (float) computeVerticalScrollRange() / getHeight();
        if (mToolbarAnimator != null) {
            toolBarTopOffset = mToolbarAnimator.getToolbarOffset();
            toolBarTopOffset *= rangeToOffsetRatio;
        }
        return Math.round((float) computeVerticalScrollExtent() / getHeight() * getScrollContainerY() + toolBarTopOffset);
    }

    /**
     * Header and footer heights are always counted; the web view's range only while it is visible.
     */
    @Override
    protected int computeVerticalScrollRange() {
        return (isWebViewVisible() ? getWebViewVerticalScrollRange() : 0) + getHeaderHeight() + getFooterHeight();
    }

    public int getMaxScrollContainerY() {
        return Math.max(0, computeVerticalScrollRange() - getHeight());
    }

    /**
     * The toolbar offset is taken off the visible height, shrinking the scroll bar thumb.
     */
    @Override
    protected int computeVerticalScrollExtent() {
        int toolbarTopOffset = 0;
        if (mToolbarAnimator != null) {
            toolbarTopOffset = mToolbarAnimator.getToolbarOffset();
        }
        return getHeight() - toolbarTopOffset;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollContainerX();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mWebView.computeHorizontalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachedToWindow = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
    }

    private boolean mAttachedToWindow = false;

    public void setScrollListener(final OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setClickListener(final ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setToolbarAnimator(ActionBarHelper animator) {
        mToolbarAnimator = animator;
    }

    /**
     * With the action bar helper enabled, the answer comes from the combined position and its
     * maximum; direction 0 is never scrollable. Otherwise View's check uses the compute overrides
     * above.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        final boolean isCanScroll;
        if (ActionBarHelperFactory.isEnabled()) {
            if (direction < 0) {
                isCanScroll = getScrollContainerY() <= getWebViewVerticalMargin() ? false : true;
            } else {
                if (direction == 0) {
                    isCanScroll = false;
                } else {
                    boolean isScrolledToEnd = getScrollContainerY() + getWebViewVerticalMargin() >= getMaxScrollContainerY() ? true : false;
                    isCanScroll = isScrolledToEnd ? false : true;
                }
            }
            return isCanScroll;
        } else {
            return super.canScrollVertically(direction);
        }
    }

    /**
     * Moves scroll the web view made on its own into the header first, keeping the combined
     * position. Example: web view scroll 150 with 100 left for the header: the header takes 100
     * and returns 50, dy is -100, and the web view drops back to 50.
     */
    public void checkVerticalBounds() {
        final int webViewScrollY = mWebView.getScrollY();
        if (webViewScrollY > 0) {
            int overScroll = mHeaderScroller.consume(webViewScrollY);
            int dy = overScroll - webViewScrollY;
            mWebViewInnerScroller.consume(dy);
        }
        // Web view and footer translations are refreshed even when nothing moved, since zoom
        // changes their heights.
        mWebView.setY(getWebViewTop());
        mFooter.setY(getFooterTop());
    }

    /**
     * Pins a resized editable header to its scrolled top.
     */
    private class HeaderSizeListener implements EditableHeaderLayout.OnSizeChangedListener {

        @Override
        public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

            if (mHeader.getTop() == mHeaderScrollY) {
                return;
            }
            EditableHeaderLayout headerLayout = (EditableHeaderLayout) mHeader;
            // The listener is detached during the update so the setTop and setBottom calls, which
            // change the header's size, do not re-enter it.
            headerLayout.setOnSizeChangedListener(null);
            mHeader.setTop(-mHeaderScrollY);
            mHeader.setBottom(-mHeaderScrollY + mHeader.getMeasuredHeight());
            headerLayout.setOnSizeChangedListener(this);
        }

    };

    /**
     * Scrolls the footer into view after the page ends, between zero and its limit, returning any
     * overflow with its sign.
     */
    private class FooterScroller implements ScrollConsumer {

        @Override
        public int consume(int delta) {
            mFooterScrollY += delta;
            int overScrollDelta = 0;

            if (mFooterScrollY < 0) {
                overScrollDelta = mFooterScrollY;
                mFooterScrollY = 0;
            } else if (mFooterScrollY > getMaxFooterOffset()) {
                overScrollDelta = mFooterScrollY - getMaxFooterOffset();
                mFooterScrollY = getMaxFooterOffset();
            }

            mWebView.setY(getWebViewTop());
            mFooter.setY(getFooterTop());

            return overScrollDelta;
        }

        /**
         * Never more than the container can scroll in total, nor more than the footer rule allows.
         */
        private int getMaxFooterOffset() {
            return Math.min(getMaxScrollContainerY(), getMaxFooterScroll());
        }

    }

    /**
     * Scrolls the web view's own content within its ranges; while the web view is hidden every
     * delta passes through unchanged.
     */
    private class WebViewInnerScroller implements HorizontalScrollConsumer, ScrollConsumer {

        /**
         * Example with max 300 and scrollX 250: delta 80 gives x 330, clamped to 300, scrolls 50
         * and returns 30.
         */
        @Override
        public int consumeHorizontal(final int delta) {
            int deltaToScroll;
            if (isWebViewVisible()) {
                int x = mWebView.getScrollX();
                x += delta;
                int overScrollDelta = 0;
                if (x < 0) {
                    overScrollDelta = x;
                    x = 0;
                } else if (x > getMaxWebViewScrollX()) {
                    overScrollDelta = x - getMaxWebViewScrollX();
                    x = getMaxWebViewScrollX();
                }
                deltaToScroll = x - mWebView.getScrollX();
                mWebView.scrollBy(deltaToScroll, 0);
                return overScrollDelta;
            }
            return delta;
        }

        /**
         * The upper bound is checked first; getMaxWebViewScrollY is never negative, so both bounds
         * cannot apply at once.
         */
        @Override
        public int consume(final int delta) {
            int deltaToScroll;
            if (isWebViewVisible()) {
                int y = mWebView.getScrollY();
                y += delta;
                int overScrollDelta = 0;
                if (y > getMaxWebViewScrollY()) {
                    overScrollDelta = y - getMaxWebViewScrollY();
                    y = getMaxWebViewScrollY();
                } else if (y < 0) {
                    overScrollDelta = y;
                    y = 0;
                }
                deltaToScroll = y - mWebView.getScrollY();
                mWebView.scrollBy(0, deltaToScroll);
                return overScrollDelta;
            }
            return delta;
        }
    }

    /**
     * Extra travel past the end of a short or zoomed page, held in mWebViewOverScroll between zero
     * and getMaxWebViewAdditionalExtent.
     */
    private class WebViewOverScroller implements ScrollConsumer {

        @Override
        public int consume(final int delta) {
            if (isWebViewVisible()) {
                mWebViewOverScroll += delta;
                int overScrollY = 0;
                if (mWebViewOverScroll < 0) {
                    overScrollY = mWebViewOverScroll;
                    mWebViewOverScroll = 0;
                } else if (mWebViewOverScroll > getMaxWebViewAdditionalExtent()) {
                    overScrollY = mWebViewOverScroll - getMaxWebViewAdditionalExtent();
                    mWebViewOverScroll = getMaxWebViewAdditionalExtent();
                }

                mWebView.setY(getWebViewTop());
                mFooter.setY(getFooterTop());
                return overScrollY;
            }
            return delta;
        }
    }

    /**
     * Slides the header off the top. Example with a 200-pixel header and room to scroll: delta 300
     * from zero is clamped to 200, both views move up by 200, and 100 is returned.
     */
    private class HeaderScroller implements ScrollConsumer {

        @Override
        public int consume(final int delta) {
            int yBeforeOverScroll = mHeaderScrollY;
            mHeaderScrollY += delta;
            int overScrollDelta = 0;
            if (mHeaderScrollY < 0) {
                overScrollDelta = mHeaderScrollY;
                mHeaderScrollY = 0;
            } else if (mHeaderScrollY > getMaxHeaderOffset()) {
                overScrollDelta = mHeaderScrollY - getMaxHeaderOffset();
                mHeaderScrollY = getMaxHeaderOffset();
            }
            // Header and web view move opposite to the change in header scroll.
            int dy = yBeforeOverScroll - getHeaderScrollY();
            addOffsetForHeaderAndWebView(dy);
            return overScrollDelta;
        }

        private int getMaxHeaderOffset() {
            return Math.min(getMaxScrollContainerY(), getHeaderHeight());
        }
    }

    /**
     * Forwards pinch zoom to the web view's own scale listener only for pinches the container has
     * started.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            if (attachedToWindow()) {
                // An onScale without a successful begin starts the web view's scale here, through
                // the decorator.
                if (!scaling) {
                    mWebView.getScaleGestureListener().onScaleBegin(
                            new ScaleGestureDetectorDecorator(getContext(), 1, detector));
                    scaling = true;
                }

                mWebView.getScaleGestureListener().onScale(detector);
                // Zoom changes content height, so header, web view and footer positions are
                // rechecked on each step.
                checkVerticalBounds();
                awakenScrollBars();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            boolean handled = false;
            // A pinch is taken only when its focus lies inside the web view.
            if (attachedToWindow() && isWebViewContainsPoint(detector.getFocusX(), detector.getFocusY())) {
                mWebView.getScaleGestureListener().onScaleBegin(detector);
                handled = scaling = true;
            }

            return handled;
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
            if (attachedToWindow() && scaling) {
                mWebView.getScaleGestureListener().onScaleEnd(detector);
                scaling = false;
            }
        }

        private boolean scaling;

    }

    /**
     * Applies as much of a signed delta as fits and returns the signed remainder for the next
     * consumer.
     */
    private interface ScrollConsumer {
        int consume(int delta);

    }

    /**
     * Positive deltas visit header, page, over-scroll, footer in order; negative deltas visit them
     * in reverse, so scrolling back unwinds the footer first. Example from the top with a
     * 200-pixel header: delta 500 gives 200 to the header and 300 to the page.
     */
    private class ScrollerChain implements HorizontalScrollConsumer, ScrollConsumer {
        List<ScrollConsumer> scrollers = new ArrayList<ScrollConsumer>();
        List<HorizontalScrollConsumer> horizontalScrollers = new ArrayList<MailMessageContainer.HorizontalScrollConsumer>();

        /**
         * Runs during field initialization and reads the scroller fields, so it needs them
         * declared above mContainerScroller.
         */
        public ScrollerChain() {
            scrollers.add(mHeaderScroller);
            scrollers.add(mWebViewInnerScroller);
            scrollers.add(new WebViewOverScroller());
            scrollers.add(mFooterScroller);
            horizontalScrollers.add(mWebViewInnerScroller);
        }

        @Override
        public int consume(int delta) {
            if (delta > 0) {
                for (ScrollConsumer scroller : scrollers) {
                    delta = scroller.consume(delta);
                }
            } else if (delta < 0) {
                for (int i = scrollers.size() - 1; i >= 0; i--) {
                    delta = scrollers.get(i).consume(delta);
                }
            }
            return delta;
        }

        @Override
        public int consumeHorizontal(int delta) {
            if (delta > 0) {
                for (HorizontalScrollConsumer scroller : horizontalScrollers) {
                    delta = scroller.consumeHorizontal(delta);
                }
            } else if (delta < 0) {
                for (int i = horizontalScrollers.size() - 1; i >= 0; i--) {
                    delta = horizontalScrollers.get(i).consumeHorizontal(delta);
                }
            }
            return delta;
        }
    }

    private interface HorizontalScrollConsumer {
        int consumeHorizontal(int delta);
    }

    /**
     * Turns drags, flings and double taps into container scrolls and zoom requests.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean zoomedIn = true;

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {

            // Horizontal drag moves the web view only for gestures that began on it; a horizontal
            // child scroll contributes no vertical movement.
            float dx = (!mIsStartGestureOnWebView) ? 0f : distanceX;
            float dy = mIsNeedScrollChildHorizontally ? 0f : distanceY;

            scrollBy(Math.round(dx), Math.round(dy));

            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            float fixedVelocityX = (!mIsStartGestureOnWebView) ? 0f : velocityX;

            // Velocities are negated to turn finger speed into scroll-position speed; bounds are
            // the int extremes because scrollTo clamps each position through the chain.
            mScroller.fling(getScrollContainerX(), getScrollContainerY(), -Math.round(fixedVelocityX), -Math.round(velocityY),
                    Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent ev) {
            // Acts only on the release of a double tap inside the web view; the scale is read
            // before the toggle.
            if (ev.getAction() == MotionEvent.ACTION_UP && isWebViewContainsPoint(ev.getX(), ev.getY())) {
                float scale = getZoomScale();
                toggleZoom();
                Handler handler = getHandler();
                DoubleTapRunnable tapRunnable = new DoubleTapRunnable(getContext(), handler, ev, mScaleGestureListener,
                        scale, mScaleGestureDetector);
                handler.post(tapRunnable);
                return true;
            }
            return false;
        }

        protected void toggleZoom() {
            zoomedIn = !zoomedIn;
        }

        /**
         * Alternates between zooming in and a scale below fit-to-width. Example: at a zoom of 1.4,
         * the zoom-out scale is (1/1.4)/1.2, about 0.6.
         */
        protected float getZoomScale() {
            float scale = 1f;
            if (zoomedIn) {
                scale = SCALE_FACTOR_ZOOM_IN;
            } else {
                scale = (1f / getWebViewScaleFactor()) / 1.2f;
            }
            return scale;

        }
    }

    public interface OnScrollListener {
        void onScrolled(MailMessageContainer container, int dx, int dy);
    }

    // Private

    private BaseWebView mWebView;

    /**
     * Fling animator created with this view as its listener.
     */
    private final MailMessageScroller mScroller;
    private View mHeader;
    private View mFooter;
    /**
     * How far the header has scrolled off the top, zero up to the header height.
     */
    private int mHeaderScrollY = 0;
    /**
     * How far the footer has been scrolled into view past the page.
     */
    private int mFooterScrollY = 0;
    /**
     * Extra scroll past the end of the web page.
     */
    private int mWebViewOverScroll = 0;

    /**
     * Content height set from outside, combined with the web view's own value.
     */
    private int mContentHeight;
    private final WebViewInnerScroller mWebViewInnerScroller = new WebViewInnerScroller();
    private final HeaderScroller mHeaderScroller = new HeaderScroller();
    private final FooterScroller mFooterScroller = new FooterScroller();

    private final ScaleGestureDetector mScaleGestureDetector;
    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleListener();

    private final GestureDetector mGestureDetector;
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureListener();

    private OnScrollListener mScrollListener;
    private ClickListener mClickListener;
    private TouchEventPreInterceptor mTouchEventPreInterceptor;

    private final BaseWebView.OnScrollChangeListener mWebViewScrollListener = new WebViewScrollListener();

    private final int mDisplayHeight;
    private final int mDisplayWidth;
    private final float mMouseScrollPercent;

    /**
     * Declared after the scroller fields it reads, since field initializers run in textual order;
     * moving it above them would put nulls into the chain.
     */
    private ScrollerChain mContainerScroller = new ScrollerChain();

    private ActionBarHelper mToolbarAnimator;

    /**
     * Keeps header and footer in step with the web view's own scrolling and turns edge
     * over-scrolls into container scrolls.
     */
    private class WebViewScrollListener implements BaseWebView.OnScrollChangeListener {

        /**
         * Deltas from the latest over-scroll request, used for direction on the next clamp.
         */
        private int lastOverScrollY;
        private int lastOverScrollX;

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            checkVerticalBounds();
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            // Nothing was clamped, so the stored deltas are cleared and nothing moves.
            if (!clampedX && !clampedY) {
                resetOverScroll();
                return;
            }

            float dx = 0;
            float dy = 0;
            if (clampedX) {
                dx = mDisplayWidth * mMouseScrollPercent;
            }
            if (clampedY) {
                dy = mDisplayHeight * mMouseScrollPercent;
            }

            // A positive last delta steps forward, zero or negative steps back. Example: clamped Y
            // after deltaY 30 scrolls the container forward by display height times the fraction.
            if (lastOverScrollX <= 0) {
                dx = -dx;
            }

            if (lastOverScrollY <= 0) {
                dy = -dy;
            }
            resetOverScroll();
            scrollBy(Math.round(dx), Math.round(dy));

        }

        @Override
        public void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // Only stored here; onOverScrolled reads and then clears them.
            lastOverScrollX = deltaX;
            lastOverScrollY = deltaY;
        }

        private void resetOverScroll() {
            lastOverScrollY = 0;
            lastOverScrollX = 0;
        }

    };

    public interface ClickListener {
        void onClicked();
    }
}
