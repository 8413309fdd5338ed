package com.bridelio.android.view.web;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Reports the gesture of another scale detector with a fixed scale factor: with 1, a pinch that
 * the web view did not see begin starts there without a jump in zoom.
 */
public class ScaleGestureDetectorDecorator extends ScaleGestureDetector {

    private final float mScaleFactor;
    private final ScaleGestureDetector mDelegate;

    public ScaleGestureDetectorDecorator(Context context, float scaleFactor, ScaleGestureDetector delegate) {
        super(context, new SimpleOnScaleGestureListener());
        mScaleFactor = scaleFactor;
        mDelegate = delegate;
    }

    @Override
    public float getScaleFactor() {
        return mScaleFactor;
    }

    @Override
    public float getFocusX() {
        return mDelegate.getFocusX();
    }

    @Override
    public float getFocusY() {
        return mDelegate.getFocusY();
    }

    @Override
    public long getEventTime() {
        return mDelegate.getEventTime();
    }
}
